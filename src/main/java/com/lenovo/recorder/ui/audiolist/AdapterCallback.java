package com.lenovo.recorder.ui.audiolist;

/**
 * Callbacks from the list adapter to the screen that owns it. Each position is an index into the
 * adapter's current data list, so it stops matching the same item after a reload.
 */
public interface AdapterCallback {
    public void showRenameDialog(int position);

    public void showDeleteDialog(int position);

    /**
     * @category onListItemclick normal clcik for non play part
     * @param position you click at
     */
    public void onListItemclick(int position);

    /**
     * @category onListItemLongclick long click for non play part
     * @param position you click at
     */
    public void onListItemLongclick(int position);

    /**
     * @category notify Audio Checked check the play part at position
     * @param position you click at
     * @param checked true check the audio
     */
    public void notifyAudioChecked(int position, boolean checked);

    /**
     * @category setSpeakMode set speaker mode while playing audio
     * @param isSpeak true opener,false closed
     */
    public void setSpeakMode(boolean isSpeak);

    /**
     * @category change the button face, except position
     * @param position set position
     * @param statePlaying change button face
     */
    public void notifyPlayState(int position, int statePlaying);
}
