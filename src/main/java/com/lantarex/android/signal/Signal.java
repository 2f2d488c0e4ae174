package com.lantarex.android.signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Base class for signals. Emitted payloads are handed to every slot connected through a live
 * {@link Owner}, each by way of the slot's {@link Dispatcher}.
 */
public abstract class Signal<SlotType extends Slot> {
	/**
	 * Slots grouped by owner so an owner's slots can all be removed at once.
	 */
	final HashMap<Owner, HashSet<SlotType>> slotsByOwner = new HashMap<Owner, HashSet<SlotType>>();

	boolean blocking = false;
	long delay = 0;
	boolean forceBlocking = false;
	boolean paused = false;

	boolean queueing = false;
	ArrayList<Object> queued;

	/**
	 * Counted by slotCount and dispatched by the next emit, then cleared.
	 */
	HashSet<SlotType> pendingSlots;

	final SlotSource<SlotType> source;

	Signal(SlotSource<SlotType> source) {
		this.source = source;
	}
	
	Signal() { this(null); }

	/**
	 * If this is set to true, every operation which is handled on a different thread,
	 * or which takes time, such that the sender thread is not available for further processing,
	 * it will block until that operation completes. This should not be used without care, and
	 * should only be called for short-lived operations on background threads.
	 */
	public void setBlocking(boolean blocking) {
		if (blocking && delay > 0) throw new IllegalStateException("Tried to set blocking on a signal"
				+ " with a non-zero delay; blocking on notify for delayed updates is a very bad idea.");
		this.blocking = blocking;
	}

	/**
	 * If this is true and there are no slot connected before this method is called,
	 * events will be saved until connection
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		// Queueing starts only when nothing is connected; a paused signal with slots keeps
		// dispatching.
		if (slotCount() == 0 && paused) {
			startQueueing();
		}
	}

	/**
	 * Starts collecting emitted payloads instead of dispatching them, until {@link #flush()} is called.
	 */
	public void startQueueing() {
		if (queueing) {
			return;
		}

		queueing = true;
		queued = new ArrayList<>(3);
	}

	/**
	 * Stops queueing and emits all queued payloads. Order is preserved.
	 */
	public void flush() {
		if (!queueing) {
			return;
		}

		// Cleared before re-emitting; otherwise emit would append each payload back onto the list
		// being iterated.
		queueing = false;

		for (Object payload : queued) {
			emit(payload);
		}
		queued = null;
	}
	
	public void connect(Owner owner, SlotType slot) {
		connect(owner, slot, Dispatcher.getUi());
	}
	
	public synchronized void connect(Owner owner, SlotType slot, Dispatcher dispatcher) {
		if (owner == null || slot == null) throw new NullPointerException();

		// Captured before adding the slot: the first connection to a queueing signal with no slots
		// releases the backlog, even if the signal was unpaused meanwhile.
		boolean flushedWhilePaused = slotCount() == 0 && queueing;

		// With forceBlocking set, slots get the blocking variant of the dispatcher.
		slot.dispatcher = forceBlocking ? dispatcher.asBlocking() : dispatcher;
		
		// Recorded on the owner so disconnectAll can reach this signal.
		owner.signals.add(this);
		HashSet<SlotType> set = slotsByOwner.get(owner);
		if (set == null) {
			set = new HashSet<SlotType>();
			slotsByOwner.put(owner, set);
		}
		
		set.add(slot);

		if (flushedWhilePaused) {
			// flush re-enters the synchronized emit while this monitor is held, which Java's
			// reentrant locks allow.
			flush();
		}
	}
	
	public synchronized int slotCount() {
		int count = 0;
		for (HashSet<?> slots : slotsByOwner.values()) {
			if (slots != null) count += slots.size();
		}

        HashSet<SlotType> pending = pendingSlots;
        if (pending != null) {
        	count += pending.size();
		}

		return count;
	}
	
	public synchronized void disconnect(Owner owner) {
		if (owner == null) throw new NullPointerException();

		// Removes every slot of this owner, not a single one.
		slotsByOwner.remove(owner);
		owner.signals.remove(this);

		// Dropping the last owner of a paused signal resumes queueing, so later payloads wait for
		// the next connect.
		if (slotCount() == 0 && paused) {
			startQueueing();
		}
	}

	protected synchronized void emit(Object payload) {
		// While queueing, payloads are stored in emit order instead of dispatched.
		if (queueing) {
			queued.add(payload);
		} else {
			for (Map.Entry<Owner, HashSet<SlotType>> entry : slotsByOwner.entrySet()) {
				// Slots of owners no longer alive are skipped but stay registered.
				if (!entry.getKey().alive) continue;

				for (Slot slot : entry.getValue()) {
					slot.dispatcher.dispatch(blocking, forceBlocking, delay, slot, payload);
				}
			}

			HashSet<SlotType> pending = pendingSlots;
			if (pending != null) {
				for (SlotType slot : pending) {
					slot.dispatcher.dispatch(blocking, forceBlocking, delay, slot, payload);
				}
				// Pending slots receive exactly one payload, then are discarded.
				pendingSlots = null;

				if (slotCount() == 0 && paused) {
					startQueueing();
				}
			}
		}
	}
}
