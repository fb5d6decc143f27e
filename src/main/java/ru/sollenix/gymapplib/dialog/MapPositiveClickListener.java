package ru.sollenix.gymapplib.dialog;

import java.util.Map;

/**
 * "OK" callback of a dialog or menu: the producer hands its result back in a map whose keys it
 * documents.
 */
public interface MapPositiveClickListener {

    void positiveClick(Map<String, Object> map);
}
