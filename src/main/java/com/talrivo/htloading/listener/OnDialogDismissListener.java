package com.talrivo.htloading.listener;

/**
 * Told when an HTLoading dialog has been dismissed (after its dismiss delay).
 */
public interface OnDialogDismissListener {
    void dialogDismiss();
}
