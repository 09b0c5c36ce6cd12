/*
 * Extends the file chooser so that approving an existing file first shows a yes/no warning
 * parented to the given frame. Answering No keeps the chooser open; any other answer completes the
 * approval.
 */
package com.renlerex.sae.util;

import com.renlerex.sae.res.SaeRes;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class FileChooserWithWarningExistFile extends JFileChooser {
    
    private static final long serialVersionUID = 1L;
    Frame frame;
    
    FileChooserWithWarningExistFile(Frame frame) {
        super();
        this.frame = frame;
    }

    /**
     * Asks for confirmation before an existing file is overwritten.
     */
    @Override
	public void approveSelection() {
        File fFile = getSelectedFile();
        if(fFile.exists()) {
            int selec = JOptionPane.showConfirmDialog(frame, SaeRes.getString("FILEALREADYEXIST") , "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Only an explicit No cancels; closing the warning window also lets approval proceed.
            if(selec==JOptionPane.NO_OPTION) {
                return;
            }
        }
        super.approveSelection();
    }
}
