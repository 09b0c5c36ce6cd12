package com.renlerex.saf.plugins.modelhandling.material;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowSegment;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class implementing a schema of materials, where materials have been associated to object class
 * and type pairs.
 */
public class MaterialSchema
        implements Serializable
{
    private static final long serialVersionUID = 4049076046886089270L;
    private static final MaterialSchema DEFAULT_SCHEMA = new MaterialSchema();
    static {
        DEFAULT_SCHEMA.name = "Renlerex";
        DEFAULT_SCHEMA.addMaterial(SWall.class, "*", new MaterialInfo(246, 233, 186, 0));
        DEFAULT_SCHEMA.addMaterial(SSlab.class, "*", new MaterialInfo(204, 255, 255, 0));
        DEFAULT_SCHEMA.addMaterial(SSpace.class, "*", new MaterialInfo(153, 204, 0, 80));
        DEFAULT_SCHEMA.addMaterial(SColumn.class, "*", new MaterialInfo(80, 80, 100, 0));
        DEFAULT_SCHEMA.addMaterial(SOpening.class, "*", new MaterialInfo(204, 204, 255, 60));
        DEFAULT_SCHEMA.addMaterial(SBeam.class, "*", new MaterialInfo(80, 80, 100, 0));
        DEFAULT_SCHEMA.addMaterial(SCurtainWall.class, "*", new MaterialInfo(204, 204, 255, 60));
        DEFAULT_SCHEMA.addMaterial(SDoor.class, "*", new MaterialInfo(200, 200, 200, 0));
        DEFAULT_SCHEMA.addMaterial(SFurniture.class, "*", new MaterialInfo(153, 153, 0, 0));
        DEFAULT_SCHEMA.addMaterial(SLightFixture.class, "*", new MaterialInfo(255, 255, 0, 0));
        DEFAULT_SCHEMA.addMaterial(SRailing.class, "*", new MaterialInfo(153, 204, 255, 0));
        DEFAULT_SCHEMA.addMaterial(SRoof.class, "*", new MaterialInfo(153, 155, 255, 0));
        DEFAULT_SCHEMA.addMaterial(SStair.class, "*", new MaterialInfo(86, 170, 198, 0));
        DEFAULT_SCHEMA.addMaterial(SWindow.class, "*", new MaterialInfo(204, 204, 255, 60));
        DEFAULT_SCHEMA.addMaterial(SObject.class, "*", new MaterialInfo(150, 150, 150, 0));
        DEFAULT_SCHEMA.addMaterial(SRamp.class, "*", new MaterialInfo(85, 170, 190, 0));
        DEFAULT_SCHEMA.addMaterial(SFlowFitting.class, "*", new MaterialInfo(255, 100, 0, 0));
        DEFAULT_SCHEMA.addMaterial(SFlowSegment.class, "*", new MaterialInfo(255, 100, 0, 0));
        DEFAULT_SCHEMA.addMaterial(SDistributionElement.class, "*", new MaterialInfo(255, 50, 150,
            0));
    }

    /**
     * An inner data class for storing associations of materials and object class and type pairs.
     */
    private static class MaterialEntry
            implements Serializable
    {
        private static final long serialVersionUID = 3256722875133145653L;
        private Class clazz;
        private String type;
        private MaterialInfo material;
        private transient Boolean hasType = null;
        private transient Integer typeComplexity = null;

        private MaterialEntry(Class c, String t, MaterialInfo m)
        {
            clazz = c;
            type = t.trim();
            material = m;
        }

        /**
         * Copy constructor.
         * 
         * @param srcEntry
         */
        public MaterialEntry(MaterialEntry srcEntry)
        {
            this.clazz = srcEntry.clazz;
            this.type = srcEntry.type.trim();
            this.material = srcEntry.material;
        }

        private boolean hasType()
        {
            if (hasType == null) {
                hasType = (type.equals("") || type.equals("*")) ? Boolean.FALSE : Boolean.TRUE;
            }
            return hasType;
        }

        private int getTypeComplexity()
        {
            if (typeComplexity == null) {
                int complexity = 0;
                int length = type.length();
                for (int i = 0; i < length; ++i) {
                    char ch = type.charAt(i);
                    if (ch != '*' && ch != '?') {
                        ++complexity;
                    }
                }
                typeComplexity = new Integer(complexity);
            }
            return typeComplexity.intValue();
        }
    }

    private static final class MaterialKey
    {
        private final String type;
        private final Class<? extends SEntity> clazz;

        private MaterialKey(Class<? extends SEntity> clazz, String systemOrType)
        {
            this.clazz = clazz;
            this.type = systemOrType;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + (this.clazz == null ? 0 : this.clazz.hashCode());
            result = prime * result + (this.type == null ? 0 : this.type.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            MaterialKey other = (MaterialKey)obj;
            if (this.clazz == null) {
                if (other.clazz != null) {
                    return false;
                }
            } else if (!this.clazz.equals(other.clazz)) {
                return false;
            }
            if (this.type == null) {
                if (other.type != null) {
                    return false;
                }
            } else if (!this.type.equals(other.type)) {
                return false;
            }
            return true;
        }
    }

    /**
     * A field for creating mapping from MaterialKey into MaterialInfo.
     */
    private transient HashMap<MaterialKey, MaterialInfo> keyToInfoMap = null;

    /** A vector storing sequence of MaterialEntry:ies. */
    private final Vector data = new Vector();

    /** A file where the current material data is saved. */
    private File file = null;

    private String name = null;

    /**
     * Set name for the materials.
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Default constructor.
     */
    public MaterialSchema()
    {
    }

    /**
     * Deep copy constructor.
     * 
     * @param src
     *            the original material schema
     */
    public MaterialSchema(MaterialSchema src)
    {
        this.file = src.getFile();
        this.name = src.name;
        Iterator iter = src.data.iterator();
        while (iter.hasNext()) {
            MaterialEntry srcEntry = (MaterialEntry)iter.next();
            data.add(new MaterialEntry(srcEntry));
        }
        keyToInfoMap = null;
    }

    /**
     * Constructor.
     * 
     * @param file
     *            a file where the material schema has been saved
     */
    public MaterialSchema(File file)
    {
        this.file = file;
        setNameFromFile();
    }

    /**
     * Returns a deep copy of the default material schema.
     * 
     * @return a copy of the default material schema
     */
    public static MaterialSchema getDefaultSchema()
    {
        return new MaterialSchema(DEFAULT_SCHEMA);
    }

    /**
     * Reads object fields and ensure correct file/name mapping.
     * 
     * @param ois
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        if (name == null) {
            setNameFromFile();
        }
    }

    /**
     * Set name from file
     */
    private void setNameFromFile()
    {
        if (file != null) {
            name = file.getName();
        }
    }

    /**
     * A method for getting information from the map. The map can be null while being lazy
     * initialized, therefore it is necessary to avoid null pointer exceptions.
     * 
     * @param key
     * @return the material info
     */
    private MaterialInfo getMappedInfo(MaterialKey key)
    {
        if (keyToInfoMap == null) {
            keyToInfoMap = new HashMap<MaterialKey, MaterialInfo>();
        }
        return keyToInfoMap.get(key);
    }

    /**
     * Returns a material associated to the best matching pair of object class and type pair.
     * 
     * @param component
     *            the component for which the material is added
     * @return the material
     */
    public MaterialInfo getMaterial(SEntity component)
    {
        final String systemOrType = getSystemOrType(component);
        return getMaterial(component.getClass(), systemOrType);
    }

    /**
     * Get the system or the type of the given component
     * @param component
     * @return type
     */
    public static String getSystemOrType(SEntity component)
    {
        String systemOrType = null;
        if (component instanceof SDistributionElement || component instanceof SCovering) {
            SSystem system = (SSystem)IdentificationType.SYSTEM.getValue(component);
            if (system != null) {
                systemOrType = system.getLabel();
            }
        }
        if (systemOrType == null && component != null) {
            systemOrType = component.getType(true);
        }
        return systemOrType;
    }

    /**
     * Returns a material associated to the best matching pair of object class and type pair.
     * 
     * @param clazz
     *            the class
     * @param typeOrSystem
     *            the type
     * @return the material
     */
    public MaterialInfo getMaterial(Class<? extends SEntity> clazz, String typeOrSystem)
    {
        final MaterialKey key = new MaterialKey(clazz, typeOrSystem);
        MaterialInfo result = getMappedInfo(key);
        if (result == null) {
            MaterialEntry bestEntry = null;
            Iterator iter = data.iterator();
            while (iter.hasNext()) {
                MaterialEntry entry = (MaterialEntry)iter.next();
                if (entry.clazz.isAssignableFrom(clazz) && (!entry.hasType()
                        || Operators.MATCHES.accept(typeOrSystem, entry.type))) {
                    if (bestEntry == null || bestEntry.clazz != entry.clazz
                            && bestEntry.clazz.isAssignableFrom(entry.clazz)
                            || bestEntry.clazz == entry.clazz && entry.getTypeComplexity() > bestEntry
                                    .getTypeComplexity()) {
                        bestEntry = entry;
                    }
                }
            }
            if (bestEntry == null) {
                if (this != DEFAULT_SCHEMA) {
                    result = DEFAULT_SCHEMA.getMaterial(clazz, typeOrSystem);
                }
            } else {
                result = bestEntry.material;
            }
            if (result == null) {
                result = MaterialInfo.DEFAULT_MATERIAL;
            }
            keyToInfoMap.put(key, result);
        }
        return result;
    }

    /**
     * Returns the file where this material schema has been saved.
     * 
     * @return
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Sets the file where this material schema has been saved.
     * 
     * @param file
     *            the file
     */
    public void setFile(File file)
    {
        this.file = file;
        setNameFromFile();
    }

    /**
     * Get the number of rows of material data.
     * 
     * @return
     */
    public int getRowCount()
    {
        return data.size();
    }

    /**
     * Gets the value of a table cell.
     * 
     * @param row
     * @param column
     * @return the value at the specified cell
     */
    public Object getValueAt(int row, int column)
    {
        Object result = null;
        if (row >= 0 && row < data.size() && column >= 0 && column < 3) {
            MaterialEntry entry = ((MaterialEntry)data.get(row));
            if (column == 0) {
                result = entry.clazz;
            } else if (column == 1) {
                result = entry.type;
            } else if (column == 2) {
                result = entry.material;
            }
        }

        return result;
    }

    /**
     * Returns the string representation of the schema, which is the name of the schema.
     */
    @Override
    public String toString()
    {
        return name == null ? "" : name;
    }

    /**
     * Sets the value of a table cell.
     * 
     * @param value
     *            the new value
     * @param row
     * @param column
     */
    public void setValueAt(Object value, int row, int column)
    {
        if (row >= 0 && row < data.size() && column >= 0 && column < 3) {
            MaterialEntry entry = ((MaterialEntry)data.get(row));
            if (column == 0 && value instanceof Class) {
                entry.clazz = (Class)value;
            } else if (column == 1 && value instanceof String) {
                entry.type = (String)value;
                entry.hasType = null;
                entry.typeComplexity = null;
            } else if (column == 2 && value instanceof MaterialInfo) {
                entry.material = (MaterialInfo)value;
            }
            keyToInfoMap = null; // invalidate the map
        }
    }

    /**
     * Remove material entry from the given position.
     * 
     * @param row
     *            the position where data is to be removed
     */
    public void remove(int row)
    {
        if (row >= 0 && row < data.size()) {
            data.remove(row);
            keyToInfoMap = null;
        }
    }

    /**
     * 
     * @param clazz
     *            the component class type
     * @param type
     *            the component type
     * @param material
     *            the material info to set for the given component
     * @return the position where the material was added
     */
    public int addMaterial(Class clazz, String type, MaterialInfo material)
    {
        data.add(new MaterialEntry(clazz, type, material));
        keyToInfoMap = null;
        return data.size() - 1;
    }

    /**
     * Add the material to the schema.
     * 
     * @param row
     * @param clazz
     *            the class
     * @param type
     *            the type
     * @param material
     *            material information
     * @return location where the material was added
     */
    public int addMaterial(int row, Class clazz, String type, MaterialInfo material)
    {
        data.add(row, new MaterialEntry(clazz, type, material));
        keyToInfoMap = null;
        return row;
    }

    /**
     * 
     * @param startRow
     *            the position where data moving starts
     * @param endRow
     *            the position where data moving ends
     * @param newRow
     *            the position where data is moved
     */
    public void moveRow(int startRow, int endRow, int newRow)
    {
        int span = endRow - startRow;
        if (span >= 0 && startRow >= 0 && endRow < data.size() && newRow >= 0
                && newRow + span < data.size()) {
            if (newRow < startRow) {
                Object tmp = data.get(startRow - 1);
                for (int i = startRow; i <= endRow; ++i) {
                    data.set(i - 1, data.get(i));
                }
                data.set(endRow, tmp);
                moveRow(startRow - 1, endRow - 1, newRow);
            } else if (newRow > startRow) {
                Object tmp = data.get(endRow + 1);
                for (int i = endRow; i >= startRow; --i) {
                    data.set(i + 1, data.get(i));
                }
                data.set(startRow, tmp);
                moveRow(startRow + 1, endRow + 1, newRow);
            }
            keyToInfoMap = null;
        }
    }

    /**
     * Returns the available material schemas, or the default schema if none are found.
     * 
     * @return
     */
    public static MaterialSchema[] getMaterialSchemas()
    {
        final File folder = new File(ApplicationPaths.getPath("material_directory",
                new File(Application.getUserDataDirectory(),
                ProductModelHandlingPlugin.getMaterialSchemaFolderName()).getAbsolutePath()));
        ArrayList schemas = new ArrayList();
        if (folder.exists()) {
            File[] files = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name)
                {
                    return name.endsWith("material");
                }
            });

            for (int i = 0; i < files.length; ++i) {
                MaterialSchema schema = readMaterialSchema(files[i]);
                if (schema != null) {
                    schemas.add(schema);
                }
            }
        } else {
            String indexName = "META-INF/INDEX.LIST";
            try {
                Enumeration resources = Thread.currentThread().getContextClassLoader().getResources(
                    indexName);
                while (resources.hasMoreElements()) {
                    URL url = (URL)resources.nextElement();
                    if (url.toString().indexOf("materials.jar") >= 0) {
                        InputStream is = url.openStream();
                        try {
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            String line = null;
                            while ((line = br.readLine()) != null) {
                                if (line.endsWith(".material")) {
                                    InputStream mis = MaterialSchema.class.getResourceAsStream("/"
                                            + line);
                                    MaterialSchema schema = readMaterialSchema(mis, line);
                                    if (schema != null) {
                                        schemas.add(schema);
                                    }
                                }

                            }
                        } finally {
                            is.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (schemas.isEmpty()) {
            schemas.add(getDefaultSchema());
        }

        return (MaterialSchema[])schemas.toArray(new MaterialSchema[schemas.size()]);
    }

    /**
     * Write material schema to the file.
     * 
     * @param file
     * @param materialSchema
     */
    public static void writeMaterialSchema(File file, MaterialSchema materialSchema)
    {
        if (file != null && materialSchema != null) {
            try (FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(materialSchema);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read the material schema from the given file.
     * 
     * @param file
     * @return read material schema
     */
    public static MaterialSchema readMaterialSchema(File file)
    {
        MaterialSchema result = null;
        if (file != null && file.exists() && file.canRead()) {
            try {
                result = readMaterialSchema(new FileInputStream(file), file.getName());
                if (result != null) {
                    result.setFile(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (file != null) {
            String filename = file.getName();
            InputStream mis = MaterialSchema.class.getResourceAsStream("/"
                    + filename);
            if (mis != null) {
                result = readMaterialSchema(mis, filename);
            }
        }
        return result;
    }

    /**
     * Read the material schema from the given input stream.
     * 
     * @param is
     * @return
     */
    private static MaterialSchema readMaterialSchema(InputStream is, String name)
    {
        MaterialSchema result = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException
                {
                    if (!isMaterialSchemaClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                            "Unexpected class in material schema");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object object = ois.readObject();
            ois.close();
            if (object instanceof MaterialSchema) {
                result = (MaterialSchema)object;
                result.setName(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Tells whether a class may occur in a stored material schema.
     * 
     * @param className
     *            the class name as written in the stream
     * @return true if the class belongs to the material schema data
     */
    private static boolean isMaterialSchemaClass(String className)
    {
        String name = className;
        boolean isArray = false;
        while (name.startsWith("[")) {
            name = name.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        return name.startsWith("java.") || name.startsWith("com.renlerex.");
    }
}
