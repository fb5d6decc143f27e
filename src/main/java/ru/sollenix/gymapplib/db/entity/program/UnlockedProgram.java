package ru.sollenix.gymapplib.db.entity.program;

import java.io.Serializable;

/**
 * A catalog program of a blocked category opened by a rewarded video. SettingService keeps a
 * list of them as JSON in preferences and matches them by id; parent and child are the list
 * positions (group, child) the program is reopened at once the video ends.
 */
public class UnlockedProgram implements Serializable {

    private static final long serialVersionUID = 1L;

    public int parent;
    public int child;
    public long id;

    public UnlockedProgram(int parent, int child, long id) {
        this.parent = parent;
        this.child = child;
        this.id = id;
    }
}
