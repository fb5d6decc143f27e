package ru.sollenix.gymapplib.dialog;

/**
 * What an edit dialog hands back under "type": NEW for a record to insert, EDIT for one to update.
 */
public enum EditDialogType {
    NEW, EDIT
}
