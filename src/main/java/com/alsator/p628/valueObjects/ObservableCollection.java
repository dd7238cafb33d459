/*
 * ArrayList that calls every registered listener, in registration order and on the calling thread,
 * after add, indexed add, addAll, remove, clear and replace change the list. Mutators not
 * overridden here, such as set or remove by index, call no listener.
 */
package com.alsator.p628.valueObjects;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableCollection<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	private ArrayList<IObservableCollectionListener<E>> _listeners = new ArrayList<IObservableCollectionListener<E>>();

	@Override
	public boolean add(E object) {
		boolean result = super.add(object);

		if (result == true) {
			for (IObservableCollectionListener<E> listener : _listeners)
				listener.observableCollectionDidAddObject(this, object);
		}

		return result;
	}

	@Override
	public void add(int index, E object) {
		// An out-of-range index throws in super.add before any listener runs.
		super.add(index, object);

		for (IObservableCollectionListener<E> listener : _listeners)
			listener.observableCollectionDidAddObject(this, object);
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean result = super.addAll(collection);

		// Notifies even when nothing was added, passing the argument collection.
		for (IObservableCollectionListener<E> listener : _listeners)
			listener.observableCollectionDidAddObjects(this, collection);

		return result;
	}

	@Override
	public boolean remove(Object object) {
		boolean result = super.remove(object);

		if (result == true) {
			for (IObservableCollectionListener<E> listener : _listeners) {
				// Listeners receive the argument object, which equals but may not be the removed
				// element.
				listener.observableCollectionDidRemoveObject(this, (E) object);
			}
		}

		return result;
	}

	@Override
	public void clear() {
		// An already empty list sends no clear event.
		if (size() != 0) {
			super.clear();

			for (IObservableCollectionListener<E> listener : _listeners)
				listener.observableCollectionDidClear(this);
		}
	}

	public void replace(Collection<? extends E> objects) {
		ArrayList<E> oldObjects = new ArrayList<E>(this);

		// super.clear and super.addAll skip the overrides, so only one replace event fires, with
		// the copied old elements beside the live list.
		super.clear();
		super.addAll(objects);

		for (IObservableCollectionListener<E> listener : _listeners)
			listener.observableCollectionDidReplaceObjects(this, oldObjects, this);
	}

	public void addListener(IObservableCollectionListener<E> listener) {
		// Duplicates are ignored, so one listener is never called twice per change.
		if (_listeners.contains(listener) == false)
			_listeners.add(listener);
	}

	public void removeListener(IObservableCollectionListener<E> listener) {
		if (_listeners.contains(listener) == true)
			_listeners.remove(listener);
	}

	public interface IObservableCollectionListener<E> {
		public void observableCollectionDidAddObject(ObservableCollection<E> collection, E object);


		public void observableCollectionDidAddObjects(ObservableCollection<E> collection,
		        Collection<? extends E> objects);

		public void observableCollectionDidRemoveObject(ObservableCollection<E> collection, E object);

		public void observableCollectionDidClear(ObservableCollection<E> collection);


		public void observableCollectionDidReplaceObjects(ObservableCollection<E> collection,
		        Collection<? extends E> oldObjects, Collection<? extends E> newObjects);
	}

}
