package com.zalvoria.libsv1.misc.repeater;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.libsv1.data.model.DataItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Creates, recycles and binds the cells of one adapter.
 *
 * Cell classes are often private or inner (non-static) classes of an activity, a selector or a
 * popup, so they are built through their declared constructors, each parameter filled by type
 * from: the selector, the constructor parameter given with the class, the adapter's context (and
 * the contexts it wraps), the data view and the adapter. Parameters nothing matches get null.
 */
public class DataCellOrganizer {
	/**
	 * View types a list or grid keeps apart. Classes met beyond these are not recycled.
	 */
	public static final int VIEW_TYPE_COUNT = 24;

	private final DataAdapter mAdapter;
	private Class<?> mCellClass;
	private Object mCellParameter;
	private DataCellSelector mSelector;
	/**
	 * A class's index here is its view type. Entries are only ever added, so a type never changes
	 * while recycled views still carry it.
	 */
	private final ArrayList<Class<?>> mViewTypes = new ArrayList<Class<?>>();

	public DataCellOrganizer(DataAdapter adapter, Class<?> defaultCellClass) {
		mAdapter = adapter;
		mCellClass = defaultCellClass;
	}

	public void setCellClass(Class<?> cls, Object cellClassConstructorParameter) {
		mCellClass = cls;
		mCellParameter = cellClassConstructorParameter;
		// A cell class replaces any selector.
		mSelector = null;
	}

	/**
	 * A selector replaces the cell class; a null selector goes back to the cell class.
	 */
	public void setCellSelector(DataCellSelector selector, Object cellClassConstructorParameter) {
		mSelector = selector;
		mCellParameter = cellClassConstructorParameter;
		// The selector's classes take their types up front, before classes met later.
		if (selector != null && selector.getCellClasses() != null) {
			for (Class<?> cls : selector.getCellClasses()) {
				getViewType(cls);
			}
		}
	}

	public Class<?> getCellClass(int position) {
		if (mSelector != null) {
			Class<?> cls = mSelector.getCellClass(mAdapter, position);
			// A selector that returns null falls back to the cell class.
			if (cls != null) {
				return cls;
			}
		}
		return mCellClass;
	}

	/**
	 * The recycling type of a cell class: its index in the order classes were first seen, or -1
	 * (android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE) once all types are taken.
	 */
	public int getViewType(Class<?> cls) {
		// A null class, or a new class once 24 types are taken, gives -1.
		int type = mViewTypes.indexOf(cls);
		if (type < 0 && cls != null && mViewTypes.size() < VIEW_TYPE_COUNT) {
			mViewTypes.add(cls);
			type = mViewTypes.size() - 1;
		}
		return type;
	}

	/**
	 * The view of the row at position, reusing convertView when it holds a cell of the same class.
	 */
	public View getCellView(View convertView, int position) {
		// The row data is updated before bindData, so the cell never binds the row it showed last.
		DataCell cell = obtainCell(convertView, getCellClass(position));
		cell.updateCellData(position);
		cell.bindData();
		return cell.getCellView();
	}

	/**
	 * The view of a row that is not one of the data rows (loading, empty, error, more): the cell
	 * gets the given detail instead of an item of the list.
	 */
	public View getCellView(View convertView, int position, Class<?> cls, DataItem detail) {
		DataCell cell = obtainCell(convertView, cls);
		cell.mPosition = position;
		cell.mDetail = detail;
		cell.bindData();
		return cell.getCellView();
	}

	private DataCell obtainCell(View convertView, Class<?> cls) {
		// Reuse needs the exact same class and the same adapter. A subclass, or a view from
		// another adapter, gets a new cell.
		if (convertView != null && convertView.getTag() instanceof DataCell) {
			DataCell cell = (DataCell) convertView.getTag();
			if (cell.getClass() == cls && cell.mAdapter == mAdapter) {
				return cell;
			}
		}
		DataCell cell = newCell(cls);
		// The parent only supplies layout params for the inflated root (attachToRoot is false). It
		// is null when the data view is not a ViewGroup.
		ViewGroup parent = mAdapter.getDataView() instanceof ViewGroup ? (ViewGroup) mAdapter.getDataView() : null;
		View cellView = LayoutInflater.from(mAdapter.getContext()).inflate(cell.getCellViewLayoutID(), parent, false);
		cellView.setTag(cell);
		// attach must come before bindView, because bindView finds views through mCellView.
		cell.attach(mAdapter, cellView);
		cell.bindView();
		return cell;
	}

	private DataCell newCell(Class<?> cls) {
		if (cls == null || !DataCell.class.isAssignableFrom(cls)) {
			throw new IllegalArgumentException("Not a DataCell class: " + cls);
		}
		// Order matters, because pick takes the first candidate of a matching type: selector, then
		// parameter, then contexts, then data view, then adapter. For example, a Context parameter
		// gets the constructor parameter when that is a Context.
		ArrayList<Object> candidates = new ArrayList<Object>();
		if (mSelector != null) {
			candidates.add(mSelector);
		}
		if (mCellParameter != null) {
			candidates.add(mCellParameter);
		}
		Context context = mAdapter.getContext();
		// Walks through the wrapped contexts, so an inner class of an activity still gets the
		// activity when the adapter's context wraps it.
		while (context != null) {
			candidates.add(context);
			context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
		}
		if (mAdapter.getDataView() != null) {
			candidates.add(mAdapter.getDataView());
		}
		candidates.add(mAdapter);

		// The constructor whose parameters are best filled wins; on a tie, the shorter one.
		Constructor<?> best = null;
		Object[] bestArgs = null;
		// Not read until best is set.
		int bestMissing = -1;
		// Declared constructors come in no fixed order. When length and fill are equal, the first
		// one met wins.
		for (Constructor<?> ctor : cls.getDeclaredConstructors()) {
			Class<?>[] types = ctor.getParameterTypes();
			Object[] args = new Object[types.length];
			int filled = 0;
			for (int i = 0; i < types.length; i++) {
				args[i] = pick(types[i], candidates);
				// Primitives are always filled (with zero), so they never count as missing.
				if (args[i] != null) {
					filled++;
				}
			}
			int missing = types.length - filled;
			// Example: (Activity) fully filled beats (Activity, String) with one missing. If both
			// are full, the shorter one wins.
			if (best == null || missing < bestMissing
					|| (missing == bestMissing && types.length < best.getParameterTypes().length)) {
				best = ctor;
				bestArgs = args;
				bestMissing = missing;
			}
		}
		try {
			// Needed for private classes and constructors.
			best.setAccessible(true);
			return (DataCell) best.newInstance(bestArgs);
		} catch (Exception e) {
			// Also covers abstract classes and constructors that throw.
			throw new IllegalStateException("Cannot create cell " + cls.getName(), e);
		}
	}

	private static Object pick(Class<?> type, ArrayList<Object> candidates) {
		// Null cannot be passed for a primitive, so a primitive gets zero or false.
		if (type.isPrimitive()) {
			if (type == boolean.class) {
				return Boolean.FALSE;
			}
			if (type == char.class) {
				return Character.valueOf((char) 0);
			}
			if (type == long.class) {
				return Long.valueOf(0);
			}
			if (type == float.class) {
				return Float.valueOf(0);
			}
			if (type == double.class) {
				return Double.valueOf(0);
			}
			if (type == byte.class) {
				return Byte.valueOf((byte) 0);
			}
			if (type == short.class) {
				return Short.valueOf((short) 0);
			}
			return Integer.valueOf(0);
		}
		// The same object may fill several parameters.
		for (Object candidate : candidates) {
			if (type.isInstance(candidate)) {
				return candidate;
			}
		}
		return null;
	}
}
