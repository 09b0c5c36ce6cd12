/*
 * Keeps a Swing list of slides gathered from an array of presentations, and serves the same rows
 * as a table by passing each TableModel call to an inner AbstractTableModel. Each column reads
 * from the slide's source problem when it has one, otherwise from the slide itself.
 * updateSlideList rebuilds the rows by sorting each presentation's slides and, when filtering,
 * keeping only those in the shared marked set, which table column 0 reads and writes. While it
 * rebuilds, list events are held back and then fired once. Per-presentation SlideListModel
 * instances are cached in a map and brought back into step by getListModelForPresentation and
 * fireDataChanged.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.google.common.base.Joiner;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.saf.plugins.presentationplugin.ComponentReportedIdentity;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class PresentationListModel extends DefaultListModel<Slide> implements TableModel {

	private static final long serialVersionUID = 1L;

	private Presentation currentPresentation = null;

	/**
	 * After setPresentations this is never null; an empty array gives an empty list.
	 */
	private Presentation[] presentations = new Presentation[0];
	/**
	 * Shared by the table's marker column, which reads and edits it, and by the marked-only filter
	 * in getSlideListForPresentation.
	 */
	private HashSet<Slide> markedSlides = new HashSet<>();
	private boolean showOnlyMarkedIssues = false;
	/**
	 * While false, the three fire overrides at the end of the class drop their list events.
	 */
	private boolean listenersEnabled = true;
	/**
	 * Cache of per-presentation list models, filled on first request by
	 * getListModelForPresentation.
	 */
	private HashMap<Presentation, SlideListModel> models = new HashMap<>();

	private static String getString(String key) {
		// Resource keys take a "ColumnName." prefix, so "Title" is looked up as
		// "ColumnName.Title".
		return PresentationPlugin.getInstance().getString("ColumnName." + key);
	}

	public void rowChanged(int row) {
		fireContentsChanged(this, row, row);
	}

	private AbstractTableModel tableModel = new AbstractTableModel() {
		// The position of each name must match the case numbers in getValueAt and getColumnClass.
		// Index 0 has a blank header because it is the marker checkbox column.
		private String[] columnNames = {
			"",
			getString("Presentation"),
			getString("Number"),
			getString("Title"),
			getString("TrackingID"),
			getString("Status"),
			getString("TopicID"),
			getString("Responsibility"),
			getString("CheckingDecision"),
			getString("CreatedOn"),
			getString("ModifiedOn"),
			getString("Components"),
			getString("NoOfSlides"),
			getString("Labels"),
			getString("DueDate"),
			getString("Stage") };

		private static final long serialVersionUID = 1L;

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public int getRowCount() {
			return PresentationListModel.this.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Slide s = getElementAt(row);

			if (s != null) {
				ProblemStateInterface psi = s.getSource();
				if (psi == null) {
					// From here on psi is the source problem if there is one, otherwise the slide
					// itself, so the other columns show the source's data when a source exists.
					psi = s;
				}
				Object value = null;
				switch (column) {
					case 0:
						// <Marked>
						value = markedSlides.contains(s);
						break;

					case 1:
						// <Presentation>
						value = s.getPresentation().toString();
						break;

					case 2:
						// <Number>
						value = ((int) s.getSorterKey()) + 1;
						break;

					case 3:
						// <Title>
						value = psi == null ? s.getCoordination().getTitle() : psi.getCoordination().getTitle();
						break;

					case 4:
						// Wrapping the prefix and id lets the column sort numerically within one
						// prefix (see TrackingId.compareTo).
						value = new TrackingId(s.getPresentation().getTrackingIdPrefix(), s.getTrackingId());
						break;

					case 5:
						// <Status>
						value = psi == null ? s.getCoordination().getResolution() : psi.getCoordination().getResolution();
						break;

					case 6:
						// <Topic ID>
						value = s.getGuid().toString();
						break;

					case 7:// <Responsibility>
						value =
							psi == null ? Joiner.on(", ").join(s.getCoordination().getResponsibilities().toArray()) :
								Joiner.on(", ").join(psi.getCoordination().getResponsibilities().toArray());
						break;

					case 8: {
						value = psi == null ? s.getDecisionState().toString() : psi.getDecisionState().toString();
						break;
					}
					case 9: { // <Date Created>
						if (psi != null) {
							IssueCoordination coordination = psi.getCoordination();
							if (coordination != null && psi.getCoordination().getDate() != null) {
								value = psi.getCoordination().getDate();
							} else {
								value = null;
							}
						}
					}
					break;

					case 10: { // <Date Modified>
						if (psi != null) {
							IssueCoordination coordination = psi.getCoordination();
							if (coordination != null) {
								value = psi.getCoordination().getModifiedDate();
							} else {
								value = null;
							}
						}
					}
					break;

					case 11: { // <Components>
						if (psi != null) {
							Collection<ProblemStateInterface> psis = Issue.getAllRelatedProblems(psi);
							// Gathers the problem and associated components of psi and of every
							// related problem into a HashSet, so a component shared by several
							// problems is formatted only once.
							HashSet<Entity> entities = new HashSet<>(psi.getProblemComponents());
							entities.addAll(psi.getAssociatedComponents());
							for (ProblemStateInterface p : psis) {
								entities.addAll(p.getAssociatedComponents());
								entities.addAll(p.getProblemComponents());
							}
							value = ComponentReportedIdentity.getInstance().getFormattedIdentity(entities);
						}
					}
					break;

					case 12:
						// <Viewpoints>
						value = psi == null ? s.getIssueViewpoints().size() : psi.getIssueViewpoints().size();
						break;

					case 13: // <Labels>
						Object[] labels = psi.getCoordination().getLabels().toArray();
						// Sorting makes the text independent of the label set's iteration order,
						// so labels b and a always show as "a, b".
						Arrays.sort(labels);
						value = Joiner.on(", ").join(labels);
						break;

					case 14: // <Due date>
						value = psi.getCoordination().getDueDate();
						break;

					case 15: // <Stage>
						value = psi.getCoordination().getStage();
						break;
				}
				return value;
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the marker column can be edited; every other column is read-only.
			if (column == 0) {
				return true;
			}
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				// The value is cast and unboxed to boolean, so only Boolean values can be written
				// to column 0.
				if ((boolean) aValue) {
					markedSlides.add(getElementAt(rowIndex));
				} else {
					markedSlides.remove(getElementAt(rowIndex));
				}
				// Other parts of the plugin are told after the set has changed.
				PresentationUtils.fireMarkingChanged(this);
			}

			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	};

	@Override
	public int getRowCount() {
		return tableModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return tableModel.getColumnName(columnIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// JTable picks its renderers and sort comparisons from these classes, so a case here must
		// change together with the value that getValueAt returns for that column.
		switch (columnIndex) {
			case 0:
				return Boolean.class;
			case 2:
			case 12:
				return Integer.class;
			case 4:
				return TrackingId.class;
			case 9:
			case 10:
			case 14:
				return Date.class;
			default:
				return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return tableModel.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return tableModel.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		tableModel.setValueAt(aValue, rowIndex, columnIndex);
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		tableModel.addTableModelListener(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		tableModel.removeTableModelListener(l);
	}

	public void setCurrentPresentation(Presentation newPresentation) {
		currentPresentation = newPresentation;
		// Also passes the same presentation to the panel's presentation table model, so both views
		// point at one presentation.
		PresentationPlugin.getInstance().getPanel().getPresentationTableModel().setCurrentPresentation(newPresentation);
	}

	public void setPresentations(Presentation[] presentations) {

		// A null array clears all rows and also resets the current presentation.
		if (presentations == null) {
			this.presentations = new Presentation[0];
			currentPresentation = null;
		} else {
			this.presentations = presentations;
		}

		updateSlideList();
	}

	public void updateSlideList(boolean onlyMarked) {
		showOnlyMarkedIssues = onlyMarked;
		updateSlideList();
	}

	public void updateSlideList() {
		// Events are switched off so that clear and each addElement fire nothing. The size is
		// taken before clearing so the single contents-changed event below spans the old row
		// range, and one table data-changed event follows.
		setListenersEnabled(false);
		int size = getSize();
		clear();

		// Add slides
		for (Presentation p : presentations) {
			for (Slide s : getSlideListForPresentation(p)) {
				addElement(s);
			}
		}

		setListenersEnabled(true);
		tableModel.fireTableDataChanged();
		fireContentsChanged(this, 0, size);

		// Runs only after the list has been rebuilt and the events have been fired.
		PresentationUtils.updateAllResponsibilities();
	}

	public Presentation getPresentationRow(int row) {
		return getElementAt(row).getPresentation();
	}

	public void removeSlide(Presentation presentation, Problem slide)
	{
		if (presentation != null) {
			PresentationUtils.removeSlide(presentation, slide);
			// Rebuilds with the current filter, then refreshes every row and each cached
			// per-presentation model.
			updateSlideList(showOnlyMarkedIssues);
			fireDataChanged();
		}
	}

	public void removeSlide(Problem slide) {

		// A problem that is not a Slide is ignored, since only a Slide knows its presentation.
		if (slide instanceof Slide) {
			removeSlide(((Slide) slide).getPresentation(), slide);
		}
	}

	public void addSlide(int index, Slide slide) {
		// Rebuilds the whole list; index and slide are not used here
		updateSlideList(showOnlyMarkedIssues);
	}

	// up: true -> move slide up, false -> move slide down
	public void moveSlide(Problem slide, boolean up) {
		// Acts only on the current presentation, and does nothing when there is none or when it
		// has fewer than two slides.
		if (currentPresentation != null) {
			Collection<Slide> allSlides = currentPresentation.getSlides();
			if (allSlides.size() > 1) {
				// find  slides' numbers
				Problem otherSlide = null;

				// For example, key 3 moving up targets key 2. Key 0 moving up gives -1, and the
				// last slide moving down gives size, so the bounds check returns without any
				// change.
				int index = (int) slide.getSorterKey();
				int newIndex = up ? index - 1 : index + 1;

				// handle first and last slides;
				if (newIndex < 0 || newIndex >= allSlides.size()) {
					return;
				}

				Iterator<Slide> iter = allSlides.iterator();
				// Linear search for the slide whose sorter key equals the target. If none has it,
				// nothing is swapped.
				while (iter.hasNext()) {
					Problem current = iter.next();
					if (((int) current.getSorterKey()) == newIndex) {
						otherSlide = current;
						break;
					}
				}

				if (otherSlide != null) {
					swapIndexes(slide, otherSlide);
				}
			}
		}
	}

	private void swapIndexes(Problem s1, Problem s2) {
		// The old key is kept in a temporary so that the two slides exchange keys and therefore
		// their displayed numbers.
		Comparable<?> tmp = s1.getSorterKey();
		s1.setSorterKey(s2.getSorterKey());
		s2.setSorterKey(tmp);
	}

	public List<Slide> getSlides() {
		// Returns a new list in the current row order, so changing it leaves the model untouched.
		ArrayList<Slide> slides = new ArrayList<>();
		for (int i = 0; i < size(); i++) {
			slides.add(getElementAt(i));
		}
		return slides;
	}

	public void fireDataChanged() {
		// The guard stops a rows-updated event for the range 0 to -1 when the list is empty.
		if (size() > 0) {
			tableModel.fireTableRowsUpdated(0, size() - 1);
		}

		for (SlideListModel m : models.values()) {
			m.update();
		}
	}

	public void fireDataChanged(Slide s) {
		tableModel.fireTableRowsUpdated(0, size() - 1);
		// Refreshes every table row but only the given slide's presentation model.
		// getListModelForPresentation first brings that model's elements back in line with the
		// filtered list.
		SlideListModel model = getListModelForPresentation(s.getPresentation());
		model.update();
	}

	public Presentation[] getPresentations() {
		return presentations;
	}

	public List<Slide> getSlideListForPresentation(Presentation p) {
		// Add slides from presentation
		ArrayList<Slide> temp = new ArrayList<>(p.getSlides());
		// Sorts before filtering. retainAll keeps the relative order, so marked-only lists stay
		// sorted.
		Collections.sort(temp, Slide.SLIDE_COMPATOR);

		// remove filtered items
		if (showOnlyMarkedIssues) {
			temp.retainAll(markedSlides);
		}

		return temp;
	}

	public SlideListModel getListModelForPresentation(Presentation p) {

		// Is it cached?
		SlideListModel model = models.get(p);
		if (model == null) {
			model = new SlideListModel();
			models.put(p, model);
		}

		boolean differs;
		List<Slide> slides = getSlideListForPresentation(p);

		// Check whether the model's elements have changed
		differs = (slides.size() != model.getSize());
		if (!differs)
			for (int i = 0; (i < slides.size()) && !differs; i++)
				differs |= slides.get(i) != model.get(i);

		// Replace elements if needed
		if (differs) {
			model.clear();
			for (Slide s : slides) {
				model.addElement(s);
			}
		}

		return model;
	}

	public boolean getListenersEnabled() {
		return listenersEnabled;
	}

	public void setListenersEnabled(boolean enabled) {
		listenersEnabled = enabled;
	}

	@Override
	public void fireContentsChanged(Object source, int index0, int index1) {
		// All three overrides share this check, so setListenersEnabled(false) silences every list
		// event from this model.
		if (getListenersEnabled()) {
			super.fireContentsChanged(source, index0, index1);
		}
	}

	@Override
	public void fireIntervalAdded(Object source, int index0, int index1) {
		if (getListenersEnabled()) {
			super.fireIntervalAdded(source, index0, index1);
		}
	}

	@Override
	public void fireIntervalRemoved(Object source, int index0, int index1) {
		if (getListenersEnabled()) {
			super.fireIntervalRemoved(source, index0, index1);
		}
	}

	/**
	 * Lists one presentation's slides and is cached per presentation in models.
	 */
	class SlideListModel extends DefaultListModel<Slide> {

		private static final long serialVersionUID = 1L;

		@Override
		public void addListDataListener(ListDataListener newListener) {
			// Ignore a listener that is already registered
			for (Object listener : listenerList.getListenerList()) {
				if (listener == newListener) {
					return;
				}
			}
			super.addListDataListener(newListener);
		}

		public void update() {
			// Tells listeners that every element may have changed, without replacing any element.
			fireContentsChanged(this, 0, size());
		}
	}

	public HashSet<Slide> getMarkedSlides() {
		return markedSlides;
	}

	public void setMarkedSlides(HashSet<Slide> markedSlides) {
		// Replaces the set reference itself, so later table reads, edits and filtering use the new
		// set.
		this.markedSlides = markedSlides;
	}

	public boolean isShowOnlyMarkedIssues() {
		return showOnlyMarkedIssues;
	}

	class TrackingId implements Comparable<TrackingId> {

		String prefix;
		String id;

		TrackingId(String prefix, String id) {
			this.prefix = prefix;
			this.id = id;
		}

		@Override
		public String toString() {
			// Prefix and id are joined with nothing between them, for example "T" and "12" give
			// "T12".
			return prefix + "" + id;
		}

		@Override
		public int compareTo(TrackingId o) {
			if (prefix.equals(o.prefix)) {
				// With equal prefixes both ids must be numeric text, or Integer.parseInt throws
				// NumberFormatException. For example, ids "9" and "10" sort as 9 before 10, where
				// comparing the text would put "10" first.
				Integer thisId = Integer.parseInt(id);
				Integer otherId = Integer.parseInt(o.id);
				return thisId.compareTo(otherId);
			} else {
				// Different prefixes: compare the full text
				return toString().compareTo(o.toString());
			}
		}

	}

}
