/*
 * Drives the list screen of recorded audios. A loader with id 0 fills an AudioListAdapter, and the
 * AdapterCallback passed to that adapter forwards item taps, long presses, checks, speaker changes
 * and dialog requests back to this class. Taps move the list between states held in mState and
 * mirrored in the adapter: normal, one expanded ("drop") item, and multi-select for deletion;
 * handleBack returns to normal. Rename and delete dialogs change the AudioModel and then reload
 * through the loader, and a directory observer drops entries whose files disappear. View updates
 * after deletes, reloads and checks go through mUiHandler, and the host screen is told about
 * pull-down, selection counts and the action layout through Callback.
 */
package com.lenovo.recorder.ui.audiolist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.common.util.FileUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.recorder.R;
import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.app.IService;
import com.lenovo.recorder.model.AudioModel;
import com.lenovo.recorder.model.ModelFactory;
import com.lenovo.recorder.model.bean.Audio;
import com.lenovo.recorder.ui.ActivitySegment;
import com.lenovo.recorder.ui.InjectView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The adapter exists only after the first onLoadFinished, so every method here that reaches
 * mListAdapter without a null test expects a load to have finished first.
 */
public class AudioListActivitySegment extends
        ActivitySegment<AudioListActivitySegment.Callback> implements
        LoaderManager.LoaderCallbacks<ArrayList<Audio>> {
    private static final String TAG = "Recorder";
    /**
     * what-codes for mUiHandler; each is tested separately in handleMessage, so their values
     * must stay distinct.
     */
    private static final byte MESSAGE_EMPTY_DATA = 104;
    private static final byte MESSAGE_LOAD_DATA = 105;
    private static final byte MESSAGE_RENAME_LOAD = 106;
    private static final byte MESSAGE_UPDATE_UI = 103;
    /**
     * Bundle key for the boolean carried by MESSAGE_EMPTY_DATA; true means the empty-list text is
     * shown.
     */
    private static final String MESSAGE_TEXT_VISABLE = "visable";
    /**
     * List states shared with the adapter: STATE_SHOW_DELETE shows check boxes for multi-select,
     * and STATE_SHOW_DROP has exactly one item expanded, at mInitPositon.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SHOW_DELETE = 1;
    public static final int STATE_SHOW_DROP = 4;
    /**
     * Created lazily in onLoadFinished and reused afterwards; later loads only swap its data.
     */
    private AudioListAdapter mListAdapter;
    @InjectView(id = R.id.listPlayControl)
    private RelativeLayout mPlayControlLayout;
    @InjectView(id = R.id.history)
    public ListView mListView;
    @InjectView(id = R.id.listLayout)
    private RelativeLayout listLayout;
    /**
     * Set through setListMenuItem; showListMenuItem reports true while it is still null.
     */
    public MenuItem editRecordMenu;

    @InjectView(id = R.id.emptyTextview)
    private TextView emptyTextview;

    @InjectView(id = R.id.clickTextView, click = "onClickText")
    private TextView clickTextView;

    /**
     * When false, taps and touches on the list ask the host to pull it down instead of acting on
     * an item.
     */
    private boolean mVisiable = true;
    /**
     * Picker mode: when true, a tap hands the tapped file back as the activity result instead of
     * expanding or checking it.
     */
    private boolean mFromOtherModule = false;
    private int mState = STATE_NORMAL;
    /**
     * Position of the expanded item while in STATE_SHOW_DROP, or -1 when none; a second tap on the
     * same position collapses it, a tap elsewhere moves the expansion.
     */
    private int mInitPositon = -1;
    /**
     * Whether every item is checked; computed in notifyAudioChecked and reported to the host by
     * MESSAGE_LOAD_DATA.
     */
    private boolean mSelAll;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the host can refresh through
        // onupdateRecordIdel after returning from another screen.
        getCallback().onupdateRecordIdel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.stack(getClass(), "onCreate");

        // Removes the divider drawn between list rows.
        mListView.setDivider(null);
        // Start loader first
        loadAudios();
        // Registered here and removed in onDestroy; the two calls must stay paired so the observer
        // does not keep calling into a destroyed segment.
        getService().startWatchingAudioDir(mAudioDirObserver);

        // Any touch on the list, while nothing is recording, the list is hidden and the screen is
        // not in picker mode, asks the host to pull the list down.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!getCallback().isRecordActiving()) {
                    if (null != getCallback() && !mVisiable && !mFromOtherModule) {
                        getCallback().onPulldown(false);
                    }
                }
                // Returning false leaves the touch unconsumed, so the ListView still scrolls and
                // dispatches item clicks.
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        LogUtil.stack(getClass(), "onDestroy");
        // The observer is stopped before the base teardown runs.
        getService().stopWatchingAudioDir(mAudioDirObserver);
        super.onDestroy();
    }

    public void cancleBoxHideCAB() {
        cancelCheckBoxSelected();
        this.mState = STATE_NORMAL;
    }

    /* back is pressed */
    public boolean handleBack() {
        // Playback is stopped on every back press, even when the list is already in the normal
        // state.
        AudioListAdapter.Player player = getListPlayer();
        if (player != null) {
            player.stopPlay();
        }
        boolean result = false;
        if (mState != STATE_NORMAL) {
            setAudiosChecked(false);
            setAudiosDrop(false);
            initView();
            // The adapter's listState field is reset directly as well as through the setState call
            // inside initView, so both adapter values read normal.
            mListAdapter.listState = STATE_NORMAL;
            // True tells the caller the back press was used to leave selection or expansion; false
            // lets it go on, for example to close the screen.
            result = true;
        }
        return result;
    }

    private void initView() {
        cancelCheckBoxSelected();
        mState = STATE_NORMAL;
    }

    /**
     * The null test makes this callable before the first load; once the adapter exists it hides
     * the check boxes, unchecks every audio and repaints.
     */
    private void cancelCheckBoxSelected() {
        mState = STATE_NORMAL;
        if (mListAdapter != null) {
            mListAdapter.setState(mState);
            mListAdapter.setCheckVisibleFlag(false);
            mListAdapter.setAudiosChecked(false);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /* delete all selected files */
    public void deleteAllSelectedAudio() {
        // Each audio from getDeleteNotes is removed from the list returned by getDatas and deleted
        // through the model; clearing the selection and reloading happen later in mUiHandler under
        // MESSAGE_UPDATE_UI.
        ArrayList<Audio> deleteAudios = mListAdapter.getDeleteNotes();
        for (int i = 0; i < deleteAudios.size(); i++) {
            Audio deleteAudio = deleteAudios.get(i);
            mListAdapter.getDatas().remove(deleteAudio);
            getAudioModel().deleteAudio(deleteAudio);
        }
        mUiHandler.sendEmptyMessage(MESSAGE_UPDATE_UI);
    }

    /**
     * Reloads, unchecks everything and shows the check boxes, but leaves mState as it was.
     */
    public void onClickOneMenuItem() {
        loadAudios();
        setAudiosChecked(false);
        mListAdapter.setCheckVisibleFlag(true);
        mListAdapter.notifyDataSetChanged();
    }

    public void onClickText() {
    }

    /**
     * Order of checks: picker mode first, then an active recording (toast), then a hidden list
     * (pull down); only a visible list in the usual mode acts on the item. Example: in normal
     * state tapping 2 expands it and sets mInitPositon to 2; tapping 2 again collapses it and sets
     * -1; tapping 5 instead collapses all, expands 5 and sets mInitPositon to 5.
     */
    public void onListItemClick(int position) {

        if (clickFromOtherModule(position))
            return;

        if (getCallback().isRecordActiving()) {
            ToastUtil.show(getApplicationContext(), getString(R.string.record_stop_action_first));
        } else {
            if (!mVisiable) {
                if (null != getCallback()) {
                    getCallback().onPulldown(false);
                    mListAdapter.notifyDataSetChanged();
                }
            } else {
                // Any playback is stopped before the item's expansion or check changes.
                getListPlayer().stopPlay();
                // The adapter's list state is read back here, so a state change made on the
                // adapter side is honoured by this tap.
                mState = mListAdapter.getListState();
                ArrayList<Audio> audios = mListAdapter.getDatas();
                Audio audio = audios.get(position);

                if (mState == STATE_SHOW_DELETE) {
                    // In multi-select a tap only flips this item's check box.
                    setAudioChecked(position, audio.isChecked ? false : true);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    if (mState == STATE_NORMAL) {
                        setAudioDrop(position, true);
                        mListAdapter.setListState(STATE_SHOW_DROP);
                        mState = STATE_SHOW_DROP;
                        mInitPositon = position;
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        if (mInitPositon == position) {
                            // Collapsing clears the drop flag on every item rather than only this
                            // one.
                            setAudiosDrop(false);
                            mInitPositon = -1;
                            mListAdapter.setListState(STATE_NORMAL);
                            mState = STATE_NORMAL;
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            mInitPositon = position;
                            // All drop flags are cleared before the new one is set, so only one
                            // item is ever expanded by this path.
                            setAudiosDrop(false);
                            setAudioDrop(position, true);
                            mListAdapter.setListState(STATE_SHOW_DROP);
                            mState = STATE_SHOW_DROP;
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                    // if click the last record, make it in the visible list
                    mListView.smoothScrollToPosition(position);
                }
            }
        }
    }

    /**
     * Refused with a toast while recording or while an item is expanded; otherwise it toggles the
     * item in multi-select, or enters multi-select with only this item checked.
     */
    public void onListItemLongClick(int position) {

        if (clickFromOtherModule(position))
            return;

        if (getCallback().isRecordActiving() || mState == STATE_SHOW_DROP) {
            ToastUtil.show(getApplicationContext(), getString(R.string.record_stop_action_first));
        } else {
            if (!mVisiable) {
                if (null != getCallback()) {
                    getCallback().onPulldown(false);
                    mListAdapter.notifyDataSetChanged();
                }
            } else {
                ArrayList<Audio> audios = mListAdapter.getDatas();
                Audio audio = audios.get(position);
                if (mState == STATE_SHOW_DELETE) {
                    setAudioChecked(position, audio.isChecked ? false : true);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    getListPlayer().stopPlay();
                    // Earlier checks are cleared so the long-pressed item starts as the only
                    // checked one.
                    setAudiosChecked(false);
                    mListAdapter.setCheckVisibleFlag(true);
                    setAudioChecked(position, true);
                    mListAdapter.notifyDataSetChanged();
                    // The host is asked to show its action layout before mState switches to
                    // STATE_SHOW_DELETE.
                    getCallback().notifyshowCABLayout();
                    mState = STATE_SHOW_DELETE;
                    mListAdapter.setState(mState);
                }
            }
        }
    }

    /**
     * Returns true when picker mode consumed the click. With the list hidden it asks the host to
     * pull down to full size, or shows a toast while recording or paused; with the list visible it
     * returns the item as a file Uri with RESULT_OK and finishes the activity. Outside picker mode
     * it returns false.
     */
    public boolean clickFromOtherModule(int position) {
        ArrayList<Audio> audios = mListAdapter.getDatas();
        Audio audio = audios.get(position);

        if (position < audios.size()) {
            if (!mVisiable && mFromOtherModule) {
                if (null != getCallback() && !getCallback().isRecordingOrPaused()) {
                    getCallback().onPulldown(true);
                } else {
                    ToastUtil.show(getApplicationContext(),
                            getString(R.string.record_stop_action_first));
                }
                return true;
            } else if (mFromOtherModule) {
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(audio.path)));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Uses loader id 0. restartLoader discards the old loader and queries again; initLoader
     * creates the loader the first time, so repeated calls always produce a fresh load after the
     * first.
     */
    public void loadAudios() {
        Loader<ArrayList<Audio>> loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public Loader<ArrayList<Audio>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; there is only one loader.
        return new AudioLoader(getActivity(), null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Audio>> loader, ArrayList<Audio> audios) {
        if (audios != null) {
            Log.e("AudioService", "AudioService--audios.size: " + audios.size());
        }
        if (null == mListAdapter) {
            mListAdapter = new AudioListAdapter(getActivity(), audios,
                    new AdapterCallback() {

                        @Override
                        public void showRenameDialog(int position) {
                            createRenameDialog(position);
                        }

                        @Override
                        public void showDeleteDialog(int position) {
                            createDeleteDialog(position);
                        }

                        @Override
                        public void onListItemclick(int position) {
                            AudioListActivitySegment.this.onListItemClick(position);
                        }

                        @Override
                        public void onListItemLongclick(int position) {
                            AudioListActivitySegment.this.onListItemLongClick(position);
                        }

                        @Override
                        public void notifyAudioChecked(int position, boolean checked) {
                            // The adapter has already stored this change, so the counts include
                            // it; setAudioChecked below repeats it.
                            // For example, 3 items with 3 checked gives true. 0 items with 0
                            // checked is first set true and then reset to false by the
                            // zero-checked test.
                            if (mListAdapter.getCount() == mListAdapter.getCheckedCount()) {
                                mSelAll = true;
                            }
                            if (mListAdapter.getCount() != mListAdapter.getCheckedCount()
                                    || mListAdapter.getCheckedCount() == 0) {
                                mSelAll = false;
                            }
                            // The check is stored again here, then MESSAGE_LOAD_DATA reports
                            // mSelAll and the number of delete notes to the host.
                            setAudioChecked(position, checked);
                            mUiHandler.sendEmptyMessage(MESSAGE_LOAD_DATA);
                        }

                        // Saves the playback route in the model: speaker when true, earpiece
                        // otherwise, then repaints the rows.
                        @Override
                        public void setSpeakMode(boolean isSpeak) {
                            if (isSpeak) {
                                getAudioModel().saveAudioModel(IPlay.PlayParams.MODE_SPEAKER);
                            } else {
                                getAudioModel().saveAudioModel(IPlay.PlayParams.MODE_EARPHONE);
                            }
                            mListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void notifyPlayState(int positon, int statePlaying) {
                            mListAdapter.notifyDataSetChanged();
                        }

                    });
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.changeDatas(audios);
        }
        // Read after the new data is in the adapter; a count of 0 shows the empty text, anything
        // else hides it.
        int count = mListAdapter.getCount();
        Message msg = new Message();
        Bundle b = new Bundle();
        if (count == 0) {
            b.putBoolean(MESSAGE_TEXT_VISABLE, true);
        } else {
            b.putBoolean(MESSAGE_TEXT_VISABLE, false);
        }
        msg.setData(b);
        msg.what = MESSAGE_EMPTY_DATA;
        mUiHandler.sendMessage(msg);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Audio>> loader) {
        // Clears the adapter's data when the loader is reset; this expects the adapter to exist
        // already.
        mListAdapter.changeDatas(null);
    }

    private AudioModel getAudioModel() {
        // Fetched from ModelFactory on every call; nothing is cached in this class.
        return ModelFactory.getAudioModel(getActivity());
    }

    /**
     * Renaming is refused while the list player is playing. Otherwise the field is prefilled with
     * the current title, limited to 40 characters, with the cursor at its end.
     */
    private void createRenameDialog(final int position) {
        AudioListAdapter.Player player = getListPlayer();
        // 11: the list player is currently playing
        if (player.getState() == IPlay.STATE_PLAYING) {
            ToastUtil.show(getApplicationContext(),
                    getResources().getString(R.string.record_stop_action_first));
        } else {
            ArrayList<Audio> audios = mListAdapter.getDatas();
            final Audio audio = audios.get(position);

            View Dialogview = LayoutInflater.from(getActivity()).inflate(
                    R.layout.record_rename_layout, null);
            final EditText editText = (EditText) Dialogview.findViewById(R.id.edit_text);

            editText.setFilters(getLengthFilter());
            editText.setText(audio.title);
            // Places the cursor after the last character so typing appends to the old title.
            editText.setSelection(audio.title.length());
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            // Asks for the keyboard after about a second, once the dialog is on screen and the
            // field has focus. The task runs on the UI thread.
            editText.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            }, 998);

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_rename_record_file)
                    .setView(Dialogview)
                    .setPositiveButton(R.string.dialog_button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Surrounding spaces are dropped: "  memo " becomes "memo",
                                    // and a name of only spaces becomes empty and is rejected
                                    // below.
                                    String name = editText.getText().toString().trim();

                                    // Setting the Dialog superclass field mShowing to false makes
                                    // the automatic dismissal that follows a button click do
                                    // nothing, so the dialog stays open when the name is rejected.
                                    try {
                                        Field field = dialog.getClass().getSuperclass()
                                                .getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Empty or already used names only show a centred toast; the
                                    // dialog stays open for another try.
                                    if (TextUtils.isEmpty(name)) {
                                        ToastUtil.showCenter(getActivity(),
                                                getString(R.string.dialog_empty_len));

                                    } else if (getAudioModel().isNameUsed(name)) {
                                        ToastUtil.showCenter(getActivity(),
                                                getString(R.string.dialog_filename_uesd));

                                    } else {
                                        // The in-memory title changes first, then updateAudio
                                        // persists it.
                                        audio.title = name;
                                        hideInputMethod(getApplicationContext(), editText);
                                        getAudioModel().updateAudio(audio);
                                        // mShowing is set back to true so the dismiss call below
                                        // really closes the dialog.
                                        try {
                                            Field field = dialog.getClass().getSuperclass()
                                                    .getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        dialog.dismiss();
                                        hideInputMethod(getApplicationContext(), editText);
                                        // After a rename the list returns to the normal state and
                                        // reloads through MESSAGE_RENAME_LOAD.
                                        mListAdapter.setListState(STATE_NORMAL);
                                        mState = STATE_NORMAL;
                                        mUiHandler
                                                .sendEmptyMessage(MESSAGE_RENAME_LOAD);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.dialog_button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // mShowing may still be false from a rejected OK press, so it
                                    // is restored before dismiss; without it the dialog would not
                                    // close.
                                    try {
                                        Field field = dialog.getClass().getSuperclass()
                                                .getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    hideInputMethod(getApplicationContext(), editText);
                                    dialog.dismiss();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean ret = false;
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                try {
                                    Field field = dialog.getClass().getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                hideInputMethod(getApplicationContext(), editText);
                                dialog.dismiss();
                                ret = true;
                            }
                            return ret;
                        }

                    }).show();
        }
    }

    /**
     * Caps the text at 40 characters through LengthFilter; the override only adds a toast when
     * characters are typed while the field already holds 40. Example: at 40, typing "a" shows the
     * toast and the base filter rejects it; at 39, pasting "ab" keeps only "a" with no toast;
     * deletions never toast.
     */
    public InputFilter[] getLengthFilter() {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(40) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                if (source.length() > 0 && dest.length() == 40) {
                    showToast(R.string.dialog_input_toolong);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        return filters;
    }

    /**
     * Single-item delete, refused while playing. The Audio object is captured before the dialog
     * opens, so OK deletes that audio even if positions shift.
     */
    private void createDeleteDialog(final int position) {
        AudioListAdapter.Player player = getListPlayer();
        // 11: the list player is currently playing
        if (player.getState() == IPlay.STATE_PLAYING) {
            ToastUtil.show(getApplicationContext(),
                    getResources().getString(R.string.record_stop_action_first));
        } else {
            Log.e("record", "record--createDeleteDialog--");

            ArrayList<Audio> audios = mListAdapter.getDatas();
            final Audio audio = audios.get(position);
            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
            build.setTitle(R.string.dialog_delete_recorded);
            build.setMessage(R.string.dialog_del_selfile_tip);
            build.setNegativeButton(R.string.dialog_button_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel keeps the item expanded and returns to STATE_SHOW_DROP with
                            // check boxes hidden.
                            setAudioDrop(position, true);
                            mListAdapter.setCheckVisibleFlag(false);
                            mListAdapter.notifyDataSetChanged();
                            mState = STATE_SHOW_DROP;
                            mListAdapter.setState(mState);
                        }
                    });
            build.setPositiveButton(R.string.dialog_button_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK collapses every item and returns to normal before deleting
                            // through the model; the list is then refreshed by a new load.
                            setAudiosDrop(false);
                            mListAdapter.notifyDataSetChanged();
                            mState = STATE_NORMAL;
                            mListAdapter.setState(mState);
                            getAudioModel().deleteAudio(audio);
                            loadAudios();
                            ToastUtil.show(getApplicationContext(),
                                    getResources().getString(R.string.record_delete_successful));

                        }
                    });
            AlertDialog deleteDialog = build.create();
            deleteDialog.show();

        }
    }

    /**
     * Does nothing when either argument is null; otherwise hides the keyboard attached to the
     * view's window.
     */
    public void hideInputMethod(Context context, View view) {
        if ((context == null) || (view == null)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showInputMethod(Context context, View view) {
        if ((context == null) || (view == null)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean showListMenuItem() {
        // True while no menu item has been set.
        return editRecordMenu == null;
    }

    public void setListMenuItem(MenuItem menuTwo) {
        editRecordMenu = menuTwo;
    }

    public void setVisiable(boolean visiable) {
        mVisiable = visiable;
    }

    public boolean getVisiable() {
        return mVisiable;
    }

    public AudioListAdapter getListAdapter() {
        return mListAdapter;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public AudioListAdapter.Player getListPlayer() {
        // Reaches the adapter's player, so it needs a finished load.
        return mListAdapter.mPlayer;
    }

    public void setAudioChecked(int position, boolean checked) {
        // These setters only forward to the adapter and do not repaint; callers call
        // notifyDataSetChanged themselves.
        mListAdapter.setAudioChecked(position, checked);
    }

    public void setAudiosChecked(boolean checked) {
        mListAdapter.setAudiosChecked(checked);
    }

    public void setAudiosDrop(boolean showDrop) {
        mListAdapter.setAudiosDrop(showDrop);
    }

    public void setAudioDrop(int position, boolean showDrop) {
        mListAdapter.setAudioDrop(position, showDrop);
    }

    public void notifyDataChange() {
        // Null-safe repaint, usable before the first load.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Multi-select delete: playback stops and the check boxes are hidden before the dialog shows.
     * Nothing here unchecks the audios: cancel does that through initView, and OK deletes the
     * checked set through deleteAllSelectedAudio.
     */
    public void showDeleteDialog() {
        getListPlayer().stopPlay();
        mListAdapter.setCheckVisibleFlag(false);
        mListAdapter.notifyDataSetChanged();
        mState = STATE_NORMAL;
        mListAdapter.setState(mState);
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle(R.string.dialog_delete_recorded);
        build.setMessage(R.string.dialog_del_selfile_tip);
        build.setNegativeButton(R.string.dialog_button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initView();
                    }
                });
        build.setPositiveButton(R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAllSelectedAudio();
                        ToastUtil.show(getApplicationContext(),
                                getResources().getString(R.string.record_delete_successful));
                    }
                });
        AlertDialog deleteDialog = build.create();
        deleteDialog.show();
    }

    /**
     * Implemented by the host screen. onPulldown receives true from the picker path in
     * clickFromOtherModule and false elsewhere; onCheckBoxNum receives the all-checked flag and
     * the number of checked audios.
     */
    public interface Callback {
        public boolean isRecordActiving();

        public boolean isRecordingOrPaused();

        public void onupdateRecordIdel();

        public void onCheckBoxNum(boolean selAll, int count);

        public void onPulldown(boolean isToFullModuel);

        public void notifyshowCABLayout();

    }

    public void setFromOtherModule(boolean result) {
        mFromOtherModule = result;
    }

    /**
     * Audio directory observer
     */
    private IService.AudioDirObserver mAudioDirObserver = new IService.AudioDirObserver() {
        @Override
        public void onEvent(int event, final String path) {
            switch (event) {
                case FileObserver.DELETE:
                case FileObserver.MOVED_FROM:
                    final String filePath = getAppDir().getAbsoluteDir(AppDir.Dir.RECORD) + "/" + path;
                    if (!FileUtil.fileExist(filePath) && null != mListAdapter) {
                        // The model row and the adapter entry are removed on the UI thread, where
                        // adapter changes must be made.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAudioModel().deleteAudioByPath(filePath);
                                mListAdapter.deleteFile(filePath);
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this object; each what-code is tested by its own if.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_UPDATE_UI) {
                // After a bulk delete: leave selection mode, forget the delete notes, uncheck
                // everything, then reload and repaint.
                cancelCheckBoxSelected();
                mListAdapter.clearDeleteNotes();
                setAudiosChecked(false);
                loadAudios();
                mListAdapter.notifyDataSetChanged();
            }
            if (msg.what == MESSAGE_EMPTY_DATA) {
                // A missing key reads as false, which hides the empty text.
                boolean visable = msg.getData().getBoolean(MESSAGE_TEXT_VISABLE);
                if (visable) {
                    emptyTextview.setVisibility(View.VISIBLE);
                } else {
                    emptyTextview.setVisibility(View.GONE);
                }
            }

            if (msg.what == MESSAGE_LOAD_DATA) {
                // Reports the all-checked flag and the current number of delete notes to the host.
                getCallback().onCheckBoxNum(mSelAll, mListAdapter.getDeleteNotes().size());
            }
            if (msg.what == MESSAGE_RENAME_LOAD) {
                // After a rename the list is reloaded so the new title and its sort position come
                // from the loader.
                loadAudios();
                mListAdapter.notifyDataSetChanged();
            }
        }
    };
}
