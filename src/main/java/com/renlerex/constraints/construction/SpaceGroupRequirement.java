package com.renlerex.constraints.construction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the required spaces of a space group as rows of space type,
 * space name, space number and count.
 */
class SpaceGroupRequirement implements Serializable
{

    static final long serialVersionUID = -8049083570812983263L;
    /**
     * Each element is a Vector row indexed by the column constants below.
     */
    private Vector spaces = new Vector();
    private static final int SPACETYPECOLUMN = 0;
    private static final int SPACENAMECOLUMN = 1;
    private static final int SPACENUMBERCOLUMN = 2;
    private static final int SPACECOUNTCOLUMN = 3;

    SpaceGroupRequirement()
    {
        // Nothing initially
    }

    SpaceGroupRequirement(Vector requiredSpaces)
    {
        // The given Vector is kept by reference, so later changes by the caller show here.
        spaces = requiredSpaces;
    }

    protected Vector getRequirements()
    {
        return spaces;
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // The fields are read by hand so that both the older "requiredSpaces" table and the
        // current "spaces" list can be loaded.
        ObjectInputStream.GetField gf = ois.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();

        // Read the older version of the requirement list, if it is there.
        if (osc.getField("requiredSpaces") != null) {
            // In the old form, each type maps to a count. The type fills both the type and name
            // columns, and the number is empty. Row order follows the Hashtable key order.
            Hashtable oldList = (Hashtable) gf.get("requiredSpaces", null);
            if (oldList != null) {
                spaces = new Vector(oldList.size());
                Enumeration enu = oldList.keys();
                while (enu.hasMoreElements()) {
                    String type = (String) enu.nextElement();
                    Integer count = (Integer) oldList.get(type);

                    Vector newRow = new Vector(4);
                    newRow.add(SPACETYPECOLUMN, type);
                    newRow.add(SPACENAMECOLUMN, type);
                    newRow.add(SPACENUMBERCOLUMN, "");
                    newRow.add(SPACECOUNTCOLUMN, count);
                    spaces.add(newRow);
                }
            }
        }

        // Read the current version of the requirement list, if it is there.
        if (osc.getField("spaces") != null) {
            // If the stream has both fields, this overwrites the converted old rows. It may also
            // set spaces to null.
            spaces = (Vector) gf.get("spaces", null);
        }

        // Create a Vector as the final fallback.
        if (spaces == null) {
            spaces = new Vector();
        }
    }

    /**
     * Lists the required spaces with their counts.
     */
    @Override
    public String toString()
    {
        // Example: rows ("Office", "Room 1", _, 2) and ("", "Lobby", _, 1) give "Office, Room 1(2)
        // - Lobby(1)". No rows give "-".
        String ret = "";
        Enumeration enu = spaces.elements();
        while (enu.hasMoreElements()) {
            if (ret.length() > 0) {
                ret += " - ";
            }
            Vector vec = (Vector) enu.nextElement();
            String st = (String) vec.get(SPACETYPECOLUMN);
            String snam = (String) vec.get(SPACENAMECOLUMN);
            Integer cc = (Integer) vec.get(SPACECOUNTCOLUMN);
            int number = cc.intValue();
            ret += st;
            // A whitespace-only type is still appended before the name.
            if (st.trim().length() == 0) { // If the SpaceType is missing, use the SpaceName
                ret += snam;
            }
            else if (snam.trim().length() > 0) { // Append the space name only if it is given
                ret += ", " + snam;
            }
            ret += "(" + number + ")";
        }
        if (ret.length() == 0) {
            return "-";
        }
        return ret;
    }
}
