package de.zalderen.fast_connections.model;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

	private static final int MIN_DISTANCE = 50;

	public static enum Action {
		/**
		 * Swipe von links nach rechts
		 */
		LEFT_TO_RIGHT,
		/**
		 * Swipe von rechts nach links
		 */
		RIGHT_TO_LEFT,
		/**
		 * Swipe von oben nach unten
		 */
		TOP_TO_BOTTOM,
		/** Swipe von unten nach oben */
		BOTTOM_TO_TOP,
		/**
		 * Keine Swipe Aktion.
		 */
		NONE
	}


	private float downX = Float.NaN, downY = Float.NaN, upX = Float.NaN, upY = Float.NaN;
	private Action mSwipeDetected = Action.NONE;

	/**
	 * Liefert ob eine Swipe Aktion erkannt wurde.
	 * @return true Swipe erkannt.
	 */
	public boolean swipeDetected() {
		return mSwipeDetected != Action.NONE;
	}

	/**
	 * Liefert welche Swipe Aktion erkannt wurde.
	 * @return Erkannte Swipe Aktion (Enum Action)
	 */
	public Action getAction() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Ein Tochevent starten.
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// The action resets on every new touch; otherwise the detected action stays until the
			// next ACTION_DOWN.
			mSwipeDetected = Action.NONE;
			return false;
		}
		// Bewegung während des Tochevents
		case MotionEvent.ACTION_MOVE: {
			upX = event.getX();
			upY = event.getY();

			// Each delta is the down position minus the current position, so a finger moving right
			// gives a negative deltaX. For example, down at x=100 and a move to 160 gives -60,
			// which passes the 50-pixel threshold and yields LEFT_TO_RIGHT.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// Horizontale Verschiebung überprüfen.
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// Links nach rechts
				if (deltaX < 0) {

					mSwipeDetected = Action.LEFT_TO_RIGHT;
					// Horizontal swipes are consumed. Vertical ones return false so the view still
					// receives the movement.
					return true;
				}
				// Rechts nach links
				if (deltaX > 0) {

					mSwipeDetected = Action.RIGHT_TO_LEFT;
					return true;
				}
			}
			// Überprüfen ob vertikale Bewegung nach dem Pixelraum ausreichend. 
			else if (Math.abs(deltaY) > MIN_DISTANCE) {

				// Oben nach unten
				if (deltaY < 0) {
					mSwipeDetected = Action.TOP_TO_BOTTOM;
					return false;
				}

				// Unten nach oben
				if (deltaY > 0) {
					mSwipeDetected = Action.BOTTOM_TO_TOP;
					return false;
				}
			}

			// Movement of 50 pixels or less on both axes is also consumed.
			return true;
		}
		}
		// UP and CANCEL are not handled, so a swipe is detected only while moving.
		return false;
	}
}
