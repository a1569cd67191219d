/*
 * Path subclass that records moveTo and lineTo calls in a list so the path can be rebuilt after
 * Java deserialization. Path itself is not Serializable, so only the actions list is written.
 * readObject restores the list and replays each action onto the empty path the superclass
 * constructor creates.
 */
package com.fenvaro.lib.photos.editor.text;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SerializablePath extends Path implements Serializable {
    private static final long serialVersionUID = -5974912367682897467L;

    public interface PathAction {

        enum ActionType {
            LINE_TO, MOVE_TO
        }

        ActionType getType();

        float getX();

        float getY();
    }

    /**
     * This is an inner class, so each action also refers to its enclosing path, and that path is
     * serialized along with it.
     */
    public class MoveToAction implements PathAction, Serializable {
        private static final long serialVersionUID = -7198142191254133295L;
        private float x;
        private float y;

        public MoveToAction(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public ActionType getType() {
            return ActionType.MOVE_TO;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }
    }

    public class LineToAction implements PathAction, Serializable {
        private static final long serialVersionUID = 8307137961494172589L;
        private float x;
        private float y;

        public LineToAction(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public ActionType getType() {
            return ActionType.LINE_TO;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }
    }

    private ArrayList<PathAction> actions = new ArrayList<PathAction>();

    private void replayActions() {
        for (PathAction pathAction : actions) {
            if (pathAction.getType().equals(PathAction.ActionType.MOVE_TO)) {
                // Calls super so that replaying does not append each action to the list a second
                // time.
                super.moveTo(pathAction.getX(), pathAction.getY());
            } else if (pathAction.getType().equals(PathAction.ActionType.LINE_TO)) {
                super.lineTo(pathAction.getX(), pathAction.getY());
            }
        }
    }

    @Override
    public void lineTo(float x, float y) {
        // Only moveTo and lineTo are recorded. Other Path calls on this object are not in actions
        // and are not replayed.
        actions.add(new LineToAction(x, y));
        super.lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        actions.add(new MoveToAction(x, y));
        super.moveTo(x, y);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // defaultReadObject must run first so that actions is restored before it is replayed.
        in.defaultReadObject();
        replayActions();
    }
}
