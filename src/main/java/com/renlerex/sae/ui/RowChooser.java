/*
 * A modal dialog that lists rows in a non-editable table and lets the user pick one or several.
 * The constructors fill the table from a flat list, a 2D array or a given model. selectRows shows
 * the dialog and returns true when the user confirms with OK or a double click. The table keeps
 * its selection after dispose, so getSelection and getSelectedRows read the choice afterwards. The
 * setDefaultSelection variants preselect rows before showing.
 */
package com.renlerex.sae.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class RowChooser extends CenteredDialog
{
	JPanel panel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JPanel jPanel1 = new JPanel();
	JTable jTable1 = new JTable();
	/**
	 * Outcome of the last showing, returned by selectRows; only OK or a double click set it to
	 * true.
	 */
	private boolean selection = false;
	private boolean multipleRows = true;
	JTextArea promptTextArea = new JTextArea();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * Becomes true at the first showing, so later calls skip pack and keep any size the user gave
	 * the dialog.
	 */
	private boolean reshown = false;

	public RowChooser(Frame frame, String title, Object[] rows, Object columnName)
	{
		// Delegating with a null model still runs jbInit; the list is then installed as a
		// one-column model, for example {"a", "b"} becomes {{"a"}, {"b"}}.
		this(frame, title, null);

		Object[][] data = new Object[rows.length][1];
		Object[] columnNames = new Object[] { columnName };
		for(int i=0; i<rows.length; i++)
			data[i][0] = rows[i];

		TableModel model = new RowChooserTableModel(data, columnNames);

		jTable1.setModel(model);
		jTable1.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	public RowChooser(Frame frame, String title, Object[][] data, Object[] columnNames)
	{
		this(frame, title, null);

		TableModel model = new RowChooserTableModel(data, columnNames);

		jTable1.setModel(model);
		jTable1.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	public RowChooser(Frame frame, String title, TableModel model) {
		super(frame, title, true);
		try {
			// Any setup exception is only printed, so construction continues.
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		if(model != null) {
			jTable1.setModel(model);
			jTable1.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
	}

	/**
	 * No owner, an empty title and the default model of a new JTable.
	 */
	RowChooser() {
		this(null, "", null);
	}

	@SuppressWarnings("serial")
	//Row chooser table model, its cells are not editable.
	public class RowChooserTableModel extends DefaultTableModel
	{
		RowChooserTableModel(Object values[][], Object[] names)
		{
			super(values, names);
		}

		@Override
                public boolean isCellEditable(int nRow, int nCol)
		{
			// No cell ever opens an editor, so clicks and keys only change the selection.
			return false;
		}

	}

	//Component initialization.
	void jbInit() throws Exception {
		panel1.setLayout(borderLayout2);
		// Together with the later focus settings, this makes a focus cycle of OK, then Cancel,
		// then the table, then OK again.
		okButton.setNextFocusableComponent(cancelButton);
		okButton.setSelected(true);
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
                        public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setNextFocusableComponent(jTable1);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
                        public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		// This preferred size mostly decides the size pack gives the dialog.
		jScrollPane1.setPreferredSize(new Dimension(390, 200));
		jTable1.setNextFocusableComponent(okButton);
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
                        public void keyPressed(KeyEvent e) {
				jTable1_keyPressed(e);
			}
		});
		jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
                        public void mouseClicked(MouseEvent e) {
				jTable1_mouseClicked(e);
			}
		});
		promptTextArea.setWrapStyleWord(true);
		// Matching the panel background and blocking edits makes the prompt look like a label.
		promptTextArea.setBackground(jPanel1.getBackground());
		promptTextArea.setEditable(false);
		promptTextArea.setFont(new java.awt.Font("Dialog", 0, 12));
		jPanel1.setLayout(borderLayout1);
		getContentPane().add(panel1);
		panel1.add(jScrollPane1, BorderLayout.NORTH);
		jScrollPane1.getViewport().add(jTable1, null);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jPanel2, BorderLayout.EAST);
		jPanel2.add(okButton, null);
		jPanel2.add(cancelButton, null);
		jPanel1.add(promptTextArea, java.awt.BorderLayout.NORTH);
		jTable1.setRowSelectionAllowed(true);
	}

	public Object[][] getSelection()
	{
		// View row indices are passed unconverted to the model, which lines up as long as the
		// table is not sorted; for example, rows {0, 2} of a 3-column model give a 2×3 array.
		int[] rows = jTable1.getSelectedRows();
		TableModel model = jTable1.getModel();
		int nrColumns = model.getColumnCount();
		Object[][] data = new Object[rows.length][nrColumns];
		for(int i=0; i<rows.length; i++)
			for(int j=0; j< nrColumns; j++)
				data[i][j] = model.getValueAt(rows[i], j);
		return data;
	}

	public int[] getSelectedRows()
	{
		return jTable1.getSelectedRows();
	}

	public boolean selectRows(boolean multipleRows)
	{
		// The mode is stored, so later calls to selectRows() without an argument reuse it.
		this.multipleRows = multipleRows;
		return selectRows();
	}

	public JTable getTable()
	{
		return jTable1;
	}

	public boolean selectRows()
	{
		// Always have a prompt so pack() will include it.
		if (promptTextArea.getText() == null || promptTextArea.getText().equals(""))
		{
			if (multipleRows)
				promptTextArea.setText("Select Rows");
			else
				promptTextArea.setText("Select Row");
		}

		// Pack only before the dialog is shown for the first time.
		if (!reshown)
			pack();


        	if (!multipleRows) {
                	jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        	} else {
                	jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        	}

		// If the dialog is already showing, nothing is shown and the current value of selection is
		// returned at once.
		if (!isVisible()) {
		setLocationRelativeTo(getOwner());
		toFront();
		reshown = true;
		// Starts as false, so closing the window without OK or a double click returns false.
		selection = false;

		// Modal, so this blocks until one of the handlers calls dispose.
		setVisible(true);

		okButton.requestFocus();
		}

		return selection;
	}

	public void setPrompt(String prompt)
	{
		promptTextArea.setText(prompt);
	}

	// Uses first occurance of each row
	public void setDefaultSelection(Object[][] data)
	{
		// Each requested row selects the first table row whose values are all equal to it;
		// requested rows with no match are skipped.
		TableModel model = jTable1.getModel();
		boolean correctRow = true;

		Object[][] modelData = new Object[model.getRowCount()][model.getColumnCount()];

		for(int i=0; i< model.getRowCount(); i++)
			for(int j=0; j< model.getColumnCount(); j++)
				modelData[i][j] = model.getValueAt(i,j);

		// try to match 'data' rows with the table rows
		int[] rows = new int[data.length];
		int index = 0;
		// Example: table {{"a"}, {"b"}, {"a"}} and data {{"a"}, {"c"}} give rows [0, ...] with
		// index 1, so only row 0 is selected.
		for(int j=0; j<data.length; j++)
		{
			for(int i=0; i<model.getRowCount(); i++)
			{
				if (java.util.Arrays.equals(modelData[i], data[j]))
				{
					rows[index++] = i;
					break;
				}
			}
		}

		// Trims the array to the number of matched rows.
		setDefaultSelection(Arrays.copyOf(rows, index));
	}

	public void setDefaultSelection(Object[] row)
	{
		Object[][] data = new Object[1][];
		data[0] = row;

		setDefaultSelection(data);
	}

	public void setDefaultSelection(int row)
	{
		// A negative index clears the selection instead of selecting.
		if(row<0)
			jTable1.getSelectionModel().clearSelection();
		else
		{
			int[] rows = new int[1];
			rows[0] = row;

			setDefaultSelection(rows);
		}
	}

    /**
     * This method can be used to set the selections to the current model.
     *
     * @param rows
     */
    public void setDefaultSelection(int[] rows) {
        ListSelectionModel model = jTable1.getSelectionModel();

		// In single-selection mode each add replaces the previous one, so only the last index
		// stays selected.
		model.clearSelection();
		for (int i = 0; i <rows.length; i++) {
			model.addSelectionInterval(rows[i], rows[i]);
		}
    }

    public void setModel(TableModel model)
    {
        // Unlike setNewValues, the column widths are not refitted here.
        jTable1.setModel(model);

    }


	public void setNewValues(Object[][] data, Object[] columnNames)
	{
		TableModel model = new RowChooserTableModel(data, columnNames);
		jTable1.setModel(model);
		jTable1.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	void cancelButton_actionPerformed(ActionEvent e)
	{
		selection = false;
		// dispose ends the modal wait inside selectRows, which then returns false.
		dispose();
	}

	void okButton_actionPerformed(ActionEvent e)
	{
		selection = true;
		dispose();
	}

	void jTable1_mouseClicked(MouseEvent e)
	{
		// Equality with BUTTON1_MASK means a left double click with no modifier keys held; a Shift
		// or Ctrl double click adds bits and is ignored.
		if (e.getClickCount() == 2 && (e.getModifiers() == InputEvent.BUTTON1_MASK))
		{
			selection = true;
			dispose();
		}
	}

	void jTable1_keyPressed(KeyEvent e)
	{
		// Tab moves focus out of the table to the next component in the cycle; consuming the event
		// stops the table from using Tab to move between cells.
		if (e.getKeyChar() == '\t') {
			jTable1.getNextFocusableComponent().requestFocus();
			e.consume();
		}
	}
}
