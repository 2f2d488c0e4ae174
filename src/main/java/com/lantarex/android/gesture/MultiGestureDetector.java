package com.lantarex.android.gesture;

import com.lantarex.android.geometry.Triangle;
import com.lantarex.android.geometry.Vector2;
import com.lantarex.android.messaging.MessageHandler;
import com.lantarex.android.messaging.MessageQueue;
import com.lantarex.android.sortedmap.ComponentFactory;
import com.lantarex.android.sortedmap.Logger;

/**
 * Detect gestures performed by multiple fingers.
 * 
 * <br> <br>
 * 
 * This takes up to 3 fingers and determines what kind of motion is being performed.
 * 
 * <br> <br>
 * 
 * This is a <b>TouchFilter</b>; passing events through {@link #accept(Object)}
 * will automatically redirect them to the appropriate handlers (which dispatch
 * events onto the callbacks provided in the constructor).
 */
public class MultiGestureDetector implements TouchFilter {
	
	private static final String TAG = "com.lantarex.android.b.b.c";
	
	private TouchFilter touchFilter;
	
	private TouchConfig config;
	
	//Messages: 4 = long press timeout, 5 = multi-tap window, 6 = delayed pointer notification.
	private MessageQueue handler;
	
	private GestureListener listener;
	
	/**
	 * A release ends the multi-tap sequence at once when tapCount+1 reaches this, so with 2 that
	 * happens on the second tap.
	 */
	private int maxTapCount = 2;
	
	//States: 0 = none, 1 = pan, 2 = long press, 3 = scale.
	private int state = 0;
	
	/**
	 * The pointer count when the current state began, or 0 in state 0. Pan and scale are
	 * dispatched only while pointerCount equals it.
	 */
	private int startPointerCount = 0;
	
	/**
	 * At most 3 pointers, packed into slots 0 to pointerCount-1.
	 */
	private TrackedPointer[] pointers = new TrackedPointer[3];
	
	private int pointerCount = 0;
	
	/**
	 * Zero-based. Listeners receive tapCount+1.
	 */
	private int tapCount;
	
	/**
	 * The highest number of pointers down at once since the first pointer went down. Taps report
	 * it as the finger count.
	 */
	private int focusCount = 0;
	
	private Vector2<Float> focus;
	
	public MultiGestureDetector(ComponentFactory factory, GestureListener listener){
		this.listener = listener;
		if(listener == null){
			// This check comes before any factory call, so a null listener fails before anything
			// is created.
			throw new RuntimeException("You must provide a ScreenMultiGestureListener!");
		}
		this.config = factory.createState();
		this.handler = factory.createSetting(new GestureMessageHandler(), true);
		this.touchFilter = factory.createHandler(new GestureTouchHandler());
	}
	
	/**
	 * The primary interface method for this gesture detector.  See <b>TouchFilter</b>.
	 */
	@Override
	public boolean accept(Object event){
		return this.touchFilter.accept(event);
	}
	
	//POINTER UTIL:
	
	public void reset(){
		// Leaving the current state sends onPanEnd or onScaleEnd. Dropping message 5 then keeps
		// onTapUp from following a cancel.
		setState(0);
		handler.removeMessages(5);
		clearPointers();
		focus = null;
	}
	
	/**
	 * Calling this with the current state ends that state and starts it again.
	 */
	private void setState(int nextState){
		//Cleanup based on the current state:
		switch(state){
			case 1: //pan
				listener.onPanEnd(tapCount, startPointerCount);
			break;
			case 3: //scale
				listener.onScaleEnd();
			break;
		}
		// Pending long press and delayed pointer messages are dropped on every change, so a
		// pointer that starts a gesture gets no delayed onPointerUp.
		handler.removeMessages(4);
		handler.removeMessages(6);
		//Set the state and prepare desired:
		state = nextState;
		switch(state){
			case 0: //none
				startPointerCount = 0;
			break;
			default:
				startPointerCount = pointerCount;
				// Entering any gesture closes the multi-tap window, so its release reports no tap.
				handler.removeMessages(5);
				//Fire off start notifications:
				switch(state){
					case 1: //pan
						listener.onPanStart(tapCount, startPointerCount);
					break;
					case 3: //scale
						listener.onScaleStart();
					break;
					case 2: //long press
						listener.onLongPress(pointers[0]);
					break;
				}
			break;
		}
	}
	
	/**
	 * Sends a tap notification.
	 */
	private void notifyTapDown(){
		// Tap counts are reported one-based, so the first tap is 1.
		listener.onTapDown(tapCount+1, focusCount, focus);
	}
	
	/**
	 * Sends a tap notification for the LAST tap of a set.
	 */
	private void notifyTapUp(){
		listener.onTapUp(tapCount+1, focusCount, focus);
	}
	
	/**
	 * A Touch "DOWN" command.
	 */
	private void handlePointerDown(TrackedPointer pointer){
		if(state == 0){
			if(pointerCount==1){
				//Use this first pointer as a tap indicator?
				boolean isTapCountActive = handler.hasMessages(5);
				handler.removeMessages(5);
				//A tap while the multi-tap window is open increases the tap count.
				if(isTapCountActive){
					tapCount++;
				}else{
					tapCount = 0;
				}
				//Open the multi-tap window:
				handler.sendMessageDelayed2(5, null, config.getDoubleTapDelay());
				// change to holding after a short delay
				handler.removeMessages(4);
				// Example: a tap delay of 100 and a press delay of 400 arm the long press 500 ms
				// after the first finger goes down.
				handler.sendMessageDelayed2(4, null, config.getTapDelay()+config.getPressDelay());
			}else{
				// A second or third finger cancels the long press.
				handler.removeMessages(4);
			}
		}
		//Schedule the delayed pointer notification:
		handler.sendMessageDelayed2(6, pointer, config.getTapDelay());
		//Fire the down notification:
		listener.onPointerDown(pointer);
	}
	
	/**
	 * A Touch "MOVE" command.
	 */
	private void dispatchGesture(){
		switch(state){
			case 0: //none
				// Pinch detection compares the squared spread at start and now. Fingers 100 apart
				// at start (10000) and 110 apart now (12100) give a delta of 2100 against
				// getMoveThreshold.
				if(pointerCount == 2 && tapCount == 0){
					//Try to detect continued two-finger MOTION:
					//Grab the distance from the finger DOWN point originally versus the current position of the two fingers:
					float distOrig = pointers[0].getStartPosition().distanceSquared( pointers[1].getStartPosition() );
					float distCurr = pointers[0].getCurrentPosition().distanceSquared( pointers[1].getCurrentPosition() );
					//We have a valid difference, allow it to become a pinch.
					float delta = Math.abs(distCurr - distOrig);
					if( delta > config.getMoveThreshold() ){
						setState(3);
					}
				}else if(startFocus().distanceSquared(currentFocus()) > config.getScaleThreshold()){
					setState(1);
				}
			break;
		}
		//Make sure we didn't change a finger while the user was scrolling/scaling/etc:
		if( pointerCount != startPointerCount ){
			//Do not dispatch while the number of fingers differs from the
			//number the gesture started with.
		}else{
			// In state 0, startPointerCount is 0, so a gesture is dispatched only in a started
			// state with the finger count it began with.
			switch(state){
				case 1: //pan
					if(pointerCount != startPointerCount){
						break;
					}
					// The rates are the change in focus since the previous positions. For example,
					// (10,10) to (13,8) gives xRate 3 and yRate -2.
					Vector2<Float> focus = currentFocus();
					Vector2<Float> previousFocus = previousFocus();
					listener.onPan(
						tapCount,
						pointerCount, 
						focus,
						(focus.getX() - previousFocus.getX()),
						(focus.getY() - previousFocus.getY())
					);
				break;
				case 3: //scale
					Vector2<Float> currentFocus = currentFocus();
					
					// Only the first two pointers set the scale. A spread going from 50 to 60
					// gives 1.2.
					float newDistanceSquared = pointers[0].getCurrentPosition().distanceSquared( pointers[1].getCurrentPosition() );
					float prevDistanceSquared = pointers[0].getPreviousPosition().distanceSquared( pointers[1].getPreviousPosition() );
					
					float newDist = (float)Math.sqrt(newDistanceSquared);
					float prevDist = (float)Math.sqrt(prevDistanceSquared);
					
					// Skipped when the previous spread is 0, which keeps the ratio from dividing
					// by zero.
					if(prevDist != 0){
						listener.onScale(currentFocus, newDist / prevDist);
					}
				break;
				default:
					break;
			}
		}
	}
	
	/**
	 * A Touch "UP" or "CANCEL" command.
	 */
	private void handlePointerUp(TrackedPointer pointer){
		//When the last pointer goes up, reset the state:
		if(pointerCount == 1){
			//Shut off any auto-hold:
			handler.removeMessages(4);
			// Runs only while the last pointer is still counted. Ending the state sends any pan or
			// scale end before the tap events.
			setState(0);
			//Notified if the last command was a "tap", although by no means does that mean it was valid!
			if(handler.hasMessages(5)){
				//Fire tap event.
				notifyTapDown();
				// Otherwise onTapUp comes later, from message 5 expiring with no pointers down.
				if(tapCount+1 == maxTapCount){
					//The maximum tap count was reached.  This means the multi-tap ended.
					handler.removeMessages(5);
					notifyTapUp();
				}
			}
		}
		//When a pointer goes up, remove the pending action:
		handler.removeMessages(6, pointer);
	}
	
	/**
	 * Add a pointer and increase the {@link #pointerCount} if it fits.
	 * @param pointer This should be unique.
	 * @return false if the pointer wasn't added.
	 *         true if it was.
	 */
	private boolean addPointer(TrackedPointer pointer){
		//Has room?
		if(pointerCount < pointers.length){
			if(findPointerIndex(pointer.getPointerId()) == -1){
				pointers[pointerCount] = pointer;
				//Increase count:
				pointerCount++;
				return true;
			}else{
				Logger.info(TAG, "MultiGestureDetector: ERROR: Pointer already added!");
			}
		}else{
			Logger.info(TAG,"MultiGestureDetector: ERROR: There is some kind of bug leading us to attempt to add too many pointers!");
		}
		return false;
	}
	
	/**
	 * Getter for {@link #pointers}.
	 * @return null if nothing was found.
	 */
	private TrackedPointer getPointer(int pointerId){
		//Look for the pointer by pointerId:
		int index = findPointerIndex(pointerId);
		if(index == -1){
			return null;
		}else{
			return pointers[index];
		}
	}
	
	/**
	 * Find out what {@link #pointers} index the given {@link PointerState} ID is at.
	 * @return -1 if it was not found.
	 */
	private int findPointerIndex(int pointerId){
		for(int i=0;i<pointerCount;i++){
			if(pointers[i].getPointerId()==pointerId){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Clear out the {@link #pointers} and reset the {@link #pointerCount}.
	 */
	private void clearPointers(){
		for(int i=0;i<pointerCount;i++){
			pointers[i] = null;
		}
		pointerCount = 0;
	}
	
	/**
	 * Remove a particular pointer (ID) and return true if it was found.
	 */
	private boolean removePointer(int id){
		//Set the pointer state to "not found":
		boolean found = false;
		// Later entries shift down one slot to keep the array packed. Removing p2 from [p1,p2,p3]
		// leaves [p1,p3,null] with a count of 2.
		for(int i=0;i<pointerCount;i++){
			if(found){
				pointers[i-1] = pointers[i];
			}
			if(!found && pointers[i].getPointerId() != id){
				found = false;
			}else{
				found = true;
			}
		}
		//Set the LAST position to null:
		if(found){
			pointers[pointerCount-1] = null;
		}
		if(found){
			pointerCount--;
		}
		return found;
	}
	
	private Vector2<Float> getCurrentPoint(int pointerIndex){
		// Out-of-range slots give null, so computeFocus can always be handed three slots.
		if(pointerIndex < 0 || pointerIndex >= pointerCount){
			return null;
		}
		return pointers[pointerIndex].getCurrentPosition();
	}
	
	private Vector2<Float> getStartPoint(int pointerIndex){
		if(pointerIndex < 0 || pointerIndex >= pointerCount){
			return null;
		}
		return pointers[pointerIndex].getPreviousPosition();
	}
	
	private Vector2<Float> getPreviousPoint(int pointerIndex){
		if(pointerIndex < 0 || pointerIndex >= pointerCount){
			return null;
		}
		return pointers[pointerIndex].getStartPosition();
	}
	
	/**
	 * Compute the focus of the given points, using as many as there are pointers down.
	 */
	private Vector2<Float> computeFocus(Vector2<Float> a, Vector2<Float> b, Vector2<Float> c){
		// A single pointer gives a copy and two give the float midpoint. Three give the triangle
		// center weighted by opposite side lengths. Any other count, including 0, throws.
		switch(pointerCount){
			case 1:
				return a.toVector();
			case 2:
				return a.midpoint(b);
			case 3:
				//Get the weighted center of the triangle:
				return new Triangle<Float>(a,b,c).centroid();
			default:
				throw new RuntimeException("MultiGestureDetector ERROR: Unsupported number of StatePointers in focus calculation!");
		}
	}
	
	/**
	 * Return the current focus of the pointers (not necessarily associated with {@link #focus}).
	 */
	private Vector2<Float> currentFocus(){
		return computeFocus( getCurrentPoint(0), getCurrentPoint(1), getCurrentPoint(2));
	}
	
	/**
	 * Return the previousFocus of the pointers (not necessarily associated with {@link #focus}).
	 */
	private Vector2<Float> previousFocus(){
		// Built from each pointer's previous position, since getStartPoint returns
		// getPreviousPosition.
		return computeFocus( getStartPoint(0), getStartPoint(1), getStartPoint(2));
	}
	
	/**
	 * Return the startFocus of the pointers (not necessarily associated with {@link #focus}).
	 */
	private Vector2<Float> startFocus(){
		// Built from each pointer's start position, so it measures movement since the fingers went
		// down.
		return computeFocus( getPreviousPoint(0), getPreviousPoint(1), getPreviousPoint(2));
	}
	
	
	//TOUCH HANDLING:
	
	private class GestureTouchHandler implements TouchHandler {
		
		/**
		 * Whether or not the fingers have moved since touchbegin.
		 */
		private boolean moved;
		
		@Override
		public boolean onTouchBegin(){
			// Reset on every batch. A gesture is dispatched at touch end only if some pointer
			// changed position.
			moved = false;
			return true;
		}
		
		/**
		 * Pointers and focus from an earlier sequence are discarded, but state and tapCount are
		 * kept, so tap counting spans sequences.
		 */
		@Override
		public boolean onPointerDownFirst(int deviceId, int pointerId, Vector2<Float> position){
			//Clear pointers every fresh handle:
			clearPointers();
			//Clear old focus count:
			focusCount = 0;
			focus = null;
			//Handle as other down commands:
			return onPointerDown(deviceId, pointerId, position);
		}
		
		/**
		 * Accepts a pointer while fewer than 3 are down. During a started gesture, it accepts one
		 * only until the starting count is restored; a two-finger pan that lost a finger takes one
		 * back but not a third.
		 */
		@Override
		public boolean onPointerDown(int deviceId, int pointerId, Vector2<Float> position){
			//Handle if there is room AND the started gesture has fewer pointers than it began with:
			if(pointerCount < 3 && ( startPointerCount == 0 || pointerCount < startPointerCount ) ){
				//Add a new pointer:
				TrackedPointer pointer = new TrackedPointer(pointerId, position);
				addPointer(pointer);
				//The pointer is now filed away in the state, handle calculations:
				handlePointerDown(pointer);
				//Focus Check:
				if(focusCount <= pointerCount){
					focusCount = pointerCount;
					if(focusCount > 1 && handler.hasMessages(5)){
						//More than one finger restarts the multi-tap window:
						handler.removeMessages(5);
						handler.sendMessageDelayed2(5, null, config.getDoubleTapDelay());
					}
					focus = MultiGestureDetector.this.currentFocus();
				}
				
				return true;
			}else{
				//Error... the pointer can't be taken.
			}
			return false;
		}
		
		@Override
		public boolean onPointerUp(int deviceId, int pointerId, Vector2<Float> position){
			// A lift is handled exactly like a cancel.
			return onPointerCancel(deviceId, pointerId, position);
		}
		
		@Override
		public boolean onPointerCancel(int deviceId, int pointerId, Vector2<Float> position){
			//Look up the pointer that went up:
			TrackedPointer pointer = getPointer(pointerId);
			// Unknown ids, such as a rejected fourth finger, are ignored but still reported as
			// handled. handlePointerUp runs before removal, so a count of 1 there means the last
			// pointer is lifting.
			if(pointer != null){
				handlePointerUp(pointer);
				removePointer(pointerId);
			}
			return true;
		}
		
		@Override
		public boolean onPointerMove(int deviceId, int pointerId, Vector2<Float> position){
			//Get the TrackedPointer for pointerId:
			TrackedPointer pointer = getPointer(pointerId);
			// The or-assignment keeps moved true once any pointer in the batch has changed.
			if(pointer != null){
				//Make sure the pointer actually moved and set a flag to dispatch a gesture:
				moved |= pointer.moveTo(position.getX(), position.getY());
			}else{
				//Error (pointer not found)
			}
			return true;
		}
		
		@Override
		public boolean onTouchEnd(){
			//Dispatch a gesture:
			if(moved){
				// Runs once per batch after all moves are applied, so every pointer's position is
				// current.
				dispatchGesture();
			}
			return true;
		}
		
		@Override
		public void onTouchCancel(){
			reset();
		}
		
	}
	
	
	//MESSAGES:
	
	/**
	 * Handles the delayed messages.  If the long press timeout (4) is reached
	 * without a multi-tap in progress, it is considered a long press.
	 */
	private class GestureMessageHandler implements MessageHandler {

		@Override
		public void dispatch(int what, Object obj){
			switch(what){
				case 5: //multi-tap window
					//If no pointers are down the multi-tap sequence is done:
					if(pointerCount == 0){
						notifyTapUp();
					}
				break;
				case 4: //long press timeout
					// A long press fires only on the first tap of a sequence. Any state change, a
					// second pointer, or the last lift cancels the timer first.
					if(tapCount==0){
						setState(2);
					}
				break;
				case 6: //delayed pointer notification
					// obj is the TrackedPointer queued in handlePointerDown. Because lifts and
					// state changes cancel it, this fires only for a pointer still down after
					// getTapDelay.
					listener.onPointerUp((TrackedPointer)obj);
				break;
			default:
				throw new RuntimeException("Unknown message "+what);
			}
		}
		
	}
	
}
