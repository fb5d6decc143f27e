package ru.sollenix.gymapplib.db.entity;

import ru.sollenix.gymapplib.db.entity.program.TagTable;

/**
 * A user's program (routine), created empty or copied from the catalog with its photo and tags.
 */
public class Program {

    private Long id;
    private String name;
    private String presetName;
    private byte[] photoBytes;
    private TagTable tagTable;

    public Program(Long id, String name, String presetName, byte[] photoBytes, TagTable tagTable) {
        this.id = id;
        this.name = name;
        this.presetName = presetName;
        this.photoBytes = photoBytes;
        this.tagTable = tagTable;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPresetName() {
        return presetName;
    }

    /**
     * The name to show: the user's name, or the preset name when there is none.
     */
    public String getLocalisedName() {
        return name != null && !name.isEmpty() ? name : presetName;
    }

    public boolean isPhotoBytesAvailable() {
        return photoBytes != null && photoBytes.length > 0;
    }

    public byte[] getPhotoBytes() {
        return photoBytes;
    }

    public TagTable getTagTable() {
        return tagTable;
    }
}
