package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.sollenix.gymapplib.R;

/**
 * Base screen that slides in when it opens and slides out when it finishes. Subclasses choose the
 * directions with the setters before calling super.onCreate.
 */
public abstract class AbstractAnimateTransitionActivity extends AppCompatActivity {

    /**
     * The way the content moves: LEFT_DIRECTION slides the new screen in from the right edge and the
     * old one out to the left; RIGHT_DIRECTION the other way round.
     */
    public enum AnimateDirection {
        LEFT_DIRECTION,
        RIGHT_DIRECTION;

        public AnimateDirection opposite() {
            return this == LEFT_DIRECTION ? RIGHT_DIRECTION : LEFT_DIRECTION;
        }
    }

    private AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;
    private AnimateDirection endDirection = AnimateDirection.RIGHT_DIRECTION;

    public void setStartDirection(AnimateDirection startDirection) {
        this.startDirection = startDirection;
    }

    public void setEndDirection(AnimateDirection endDirection) {
        this.endDirection = endDirection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overrideTransition(startDirection);
    }

    @Override
    public void finish() {
        super.finish();
        overrideTransition(endDirection);
    }

    private void overrideTransition(AnimateDirection direction) {
        if (direction == AnimateDirection.LEFT_DIRECTION) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
