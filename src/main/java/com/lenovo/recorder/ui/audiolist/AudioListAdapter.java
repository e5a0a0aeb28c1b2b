/*
 * Binds a list of recorded Audio items to list rows and drives inline playback for them. The
 * adapter keeps its own copy of the list. Selection (isChecked) and expanded state (showDrop) are
 * stored on each Audio, and the mutators end in notifyDataSetChanged so getView reads them again.
 * Row actions go to an AdapterCallback. The inner Player wraps the activity's IPlay, tracks its
 * state and a SecondCalculator, and redraws the list on each state change or tick.
 * updatePlayerHolder draws the seek bar and times for expanded rows from that one shared Player.
 */
package com.lenovo.recorder.ui.audiolist;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.common.util.CalendarUtils;
import com.lenovo.common.util.CollectionUtil;
import com.lenovo.common.util.LenovoSystemUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.SecondCalculator;
import com.lenovo.common.util.TimerUtil;
import com.lenovo.common.util.ToastUtil;
import com.lenovo.recorder.R;
import com.lenovo.recorder.app.IPlay;
import com.lenovo.recorder.model.ModelFactory;
import com.lenovo.recorder.model.bean.Audio;
import com.lenovo.recorder.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AudioListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    public Player mPlayer;
    private Resources mResources;
    private AdapterCallback mAdapterCallback;
    /**
     * When true, getView shows each row's checkbox. setCheckVisibleFlag does not refresh the list,
     * so a change shows up only on the next notifyDataSetChanged.
     */
    public boolean mCheckVisibleFlag = false;
    public int listState = AudioListActivitySegment.STATE_NORMAL;
    /**
     * The constructor and changeDatas copy items into this list, so later changes to the caller's
     * list are not seen here. getDatas returns this same instance, not a copy.
     */
    private ArrayList<Audio> mAudios = new ArrayList<Audio>();

    public AudioListAdapter(Context context, ArrayList<Audio> audios, AdapterCallback adapterListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (!CollectionUtil.isEmpty(audios)) {
            this.mAudios.addAll(audios);
        }
        this.mAdapterCallback = adapterListener;
        mResources = this.mContext.getResources();
        // The context must be a BaseActivity, because any other Context fails this cast. The new
        // Player registers itself as a listener on that activity's IPlay.
        this.mPlayer = new Player(((BaseActivity)mContext).getPlay());
    }

    public void clearDeleteNotes() {
        // Iterator.remove is needed here, because removing from mAudios inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<Audio> iterator = mAudios.iterator();
        while (iterator.hasNext()) {
            Audio n = iterator.next();
            if (n.isChecked) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the checked Audio objects. clearDeleteNotes later removes exactly
     * these objects from the adapter.
     */
    public ArrayList<Audio> getDeleteNotes() {
        ArrayList<Audio> dels = new ArrayList<Audio>();
        for (Audio n:mAudios) {
            if (n.isChecked) {
                dels.add(n);
            }
        }
        return dels;
    }

    public void setAudiosChecked(boolean checked) {
        for (Audio n:mAudios) {
            n.isChecked = checked;
        }
        notifyDataSetChanged();
    }

    public boolean isCheckVisibleFlag() {
        return mCheckVisibleFlag;
    }

    public void setCheckVisibleFlag(boolean checkVisibleFlag) {
        mCheckVisibleFlag = checkVisibleFlag;
    }
    public void setState(int state) {
        this.listState = state;
    }

    /**
     * Refills the list in place, so the instance returned by getDatas stays the same. A null or
     * empty argument leaves the adapter empty.
     */
    public void changeDatas(ArrayList<Audio> notes) {
        mAudios.clear();
        if (!CollectionUtil.isEmpty(notes)) {
            mAudios.addAll(notes);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose path equals filePath, then refreshes even if nothing
     * matched. A null or empty path returns without refreshing.
     */
    void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Iterator<Audio> iterator = mAudios.iterator();
        while (iterator.hasNext()) {
            Audio n = iterator.next();
            if (filePath.equals(n.path)) {
                LogUtil.error(getClass(), filePath + "has been deleted");
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<Audio> getDatas() {
        return mAudios;
    }

    @Override
    public int getCount() {
        return mAudios.size();
    }

    @Override
    public Object getItem(int position) {
        return mAudios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift whenever items are removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SimpleViewHolder holder;
        final Audio audio = mAudios.get(position);
        // A recycled view is reused only when its tag is a SimpleViewHolder. Otherwise a new row
        // is inflated and its views are looked up once.
        if (convertView == null || !(convertView.getTag() instanceof SimpleViewHolder)) {
            holder = new SimpleViewHolder();
            convertView = mInflater.inflate(R.layout.record_child_item, null);
            holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
            holder.fileRecordTime = (TextView) convertView.findViewById(R.id.recordTime);
            holder.fileLength = (TextView) convertView.findViewById(R.id.fileLength);
            holder.playerHolder.seekBar = (SeekBar) convertView.findViewById(R.id.listPlaySeekBar);
            holder.playerHolder.startTimer = (TextView) convertView.findViewById(R.id.playFileTime);
            holder.playerHolder.endTimer = (TextView) convertView.findViewById(R.id.playFileCurrTime);
            holder.filePlayBg = (RelativeLayout) convertView.findViewById(R.id.itemBg);
            holder.fileListDrop = (LinearLayout) convertView.findViewById(R.id.fileListDrop);
            holder.fileRename = (RelativeLayout) convertView.findViewById(R.id.fileRename);
            holder.fileSetSpeaker = (RelativeLayout) convertView.findViewById(R.id.speaker);
            holder.playImg = (ImageButton) convertView.findViewById(R.id.playImg);
            holder.speakerButton = (ImageView) convertView.findViewById(R.id.speakerButton);
            holder.speakertTextView = (TextView) convertView.findViewById(R.id.speakerText);
            holder.fileDelete = (RelativeLayout) convertView.findViewById(R.id.fileDelete);
            holder.childCheckBox = (CheckBox) convertView.findViewById(R.id.childCheckBox);

            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
        }

        // The seek bar and timers appear only on an expanded row (showDrop). Their values come
        // from the shared Player, not from this audio.
        updatePlayerHolder(holder.playerHolder, audio.duration, audio.showDrop);

        if (mCheckVisibleFlag) {
            holder.childCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.childCheckBox.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind. Otherwise a recycled view would keep the position
        // and audio of the row it showed before.
        holder.fileRename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapterCallback.showRenameDialog(position);
            }
        });
        holder.fileDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapterCallback.showDeleteDialog(position);
            }
        });

        // With a headset plugged in, the speaker control is disabled and shown in its disabled
        // image, and the click handler below ignores taps.
        if (LenovoSystemUtil.isHeadSetPlugin(mContext)) {
            holder.speakerButton.setImageResource(R.drawable.record_speaker_unenable);
            holder.speakerButton.setEnabled(false);
        } else {
            holder.speakerButton.setEnabled(true);
            if (isSpeakerMode()) {
                holder.speakerButton.setImageResource(R.drawable.record_speaker);
                holder.speakertTextView.setText(mContext.getString(R.string.item_drop_speaker_on));
            } else {
                holder.speakerButton.setImageResource(R.drawable.record_no_speaker);
                holder.speakertTextView.setText(mContext.getString(R.string.item_drop_speaker_off));
            }
        }

        holder.fileSetSpeaker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LenovoSystemUtil.isHeadSetPlugin(mContext)) {
                    // Flips the stored mode through the callback, then reads it again with
                    // getAudioMode and passes it to changeMode on the active IPlay.
                    mAdapterCallback.setSpeakMode(!isSpeakerMode());
                    mPlayer.mPlay.changeMode(getAudioMode());
                }
            }
        });

        holder.filePlayBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a row is refused while playback is running. Otherwise the calculator is
                // rebuilt for this audio's length so the seek bar maximum matches it: for example,
                // 90500 ms becomes 90 seconds.
                if (getListPlayer().getState() == IPlay.STATE_PLAYING) {
                    ToastUtil.show(mContext, mContext.getResources().getString(R.string.record_stop_action_first));
                } else {
                    mPlayer.resetSecondCalculator(audio.duration);
                    mAdapterCallback.onListItemclick(position);
                }
            }
        });

        holder.filePlayBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAdapterCallback.onListItemLongclick(position);
                return true;
            }
        });
        holder.childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAudios.get(position).isChecked = true;
                } else {
                    mAudios.get(position).isChecked = false;
                }
                notifyDataSetChanged();
                mAdapterCallback.notifyAudioChecked(position, isChecked);
            }
        });

        // The listener is replaced before setChecked is called. If the recycled checkbox changes
        // state, the change is then written to this row's Audio and not to the row it showed
        // before.
        holder.childCheckBox.setChecked(audio.isChecked);

        if (audio.showDrop) {
            holder.fileListDrop.setVisibility(View.VISIBLE);
        } else {
            holder.fileListDrop.setVisibility(View.GONE);
        }

        // The icon follows the global player state, so every row shows the same icon for it.
        if (mPlayer != null && mPlayer.getState() == IPlay.STATE_PLAYING) {
            holder.playImg.setImageResource(R.drawable.record_drop_stop);
        } else {
            holder.playImg.setImageResource(R.drawable.record_drop_play);
        }

        holder.playImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves playing to paused and paused to playing. Any other state starts this
                // audio's path from the beginning. The callback is told the state the row is
                // moving to.
                if (mPlayer.getState() == IPlay.STATE_PLAYING) {
                    mPlayer.pausePlay();
                    mAdapterCallback.notifyPlayState(position, IPlay.STATE_PASUE);
                } else if (mPlayer.getState() == IPlay.STATE_PASUE) {
                    mPlayer.resumePlay();
                    mAdapterCallback.notifyPlayState(position, IPlay.STATE_PLAYING);
                } else {
                    mPlayer.startPlay(audio.path);
                    mAdapterCallback.notifyPlayState(position, IPlay.STATE_PLAYING);
                }
            }
        });
        holder.fileName.setText(audio.title);
        holder.fileRecordTime.setText(CalendarUtils.getTitleTime(mContext,audio.createTime));
        // Duration is in milliseconds and is truncated to whole seconds, with a floor of one. For
        // example, 500 ms shows as 1 second, and 125000 ms is 125 seconds, passed to the long
        // format as 2 and 5.
        int time = (int) (audio.duration / 1000);
        if (time < 1) {
            time = 1;
        }
        String showTime;
        if (time >= 60) {
            showTime = mResources.getString(R.string.record_item_file_long, time / 60, time % 60);
        } else {
            showTime = mResources.getString(R.string.record_item_file_short, time);
        }
        holder.fileLength.setText(showTime);

        return convertView;
    }

    private boolean isSpeakerMode() {
        return getAudioMode() == IPlay.PlayParams.MODE_SPEAKER;
    }

    /**
     * The mode is read from the audio model on each call and is not cached in the adapter.
     */
    private int getAudioMode() {
        return ModelFactory.getAudioModel(mContext).getAudioMode();
    }

    public void setListState(int state) {
        this.listState = state;
    }

    public int getListState() {
        return this.listState;
    }

    public Player getListPlayer() {
        return this.mPlayer;
    }

    public int getCheckedCount() {
        int n = 0;
        for (int i = 0;i < mAudios.size(); i++) {
            if (mAudios.get(i).isChecked) {
                n++;
            }
        }
        return n;
    }

    /**
     * Expands or collapses every row at once. setAudioDrop and setAudioChecked change a single
     * position and throw IndexOutOfBoundsException for an index outside the list.
     */
    public void setAudiosDrop(boolean showDrop) {
        for (int i = 0; i < mAudios.size(); i++) {
            Audio audio = mAudios.get(i);
            audio.showDrop = showDrop;
        }
        notifyDataSetChanged();
    }

    public void setAudioDrop(int position, boolean showDrop) {
        Audio audio = mAudios.get(position);
        audio.showDrop = showDrop;
        notifyDataSetChanged();
    }

    public void setAudioChecked(int position, boolean checked) {
        Audio audio = mAudios.get(position);
        audio.isChecked = checked;
        notifyDataSetChanged();
    }

    private String getShowTimer(int second) {
        return com.lenovo.recorder.ui.widget.Player.getShowTimer(second * 1000);
    }

    // Play states: 10 idle, 11 playing, 12 paused, 13 stopped, 14 error
    class Player implements IPlay.OnPlayStateChangedListener,
            SeekBar.OnSeekBarChangeListener, SecondCalculator.SecondChangedListener {
        private static final String TAG = "ListPlayer";

        /**
         * Set by stopPlay and cleared by startPlay. When STATE_COMPLETE arrives, this tells
         * onPlayStateChanged whether the user stopped playback or it reached the end.
         */
        private boolean mUserCancel;
        public IPlay mPlay;
        /**
         * Holds the last state reported through onPlayStateChanged. Apart from that callback, it
         * only changes when the completion paths below set it back to idle.
         */
        private int mState = IPlay.STATE_IDEL;
        /**
         * Replaced on every row open by resetSecondCalculator, so its total seconds match the
         * audio that was opened.
         */
        private SecondCalculator mSecondCalculator;
        /**
         * True while the user drags the seek thumb. During a drag, onProgressChanged skips seeking
         * and onStopTrackingTouch seeks once on release.
         */
        private boolean mFromTouch = false;

        public Player(IPlay play) {
            mPlay = play;
            // Each Player registered here receives every state change of the shared IPlay.
            mPlay.addListener(this);
            mSecondCalculator = new SecondCalculator(this);
        }

        void resetSecondCalculator(long duration) {
            mSecondCalculator =  new SecondCalculator((int) (duration / 1000), this);
        }

        SecondCalculator getSecondCalculator() {
            return mSecondCalculator;
        }

        public void startPlay(String path) {
            mUserCancel = false;
            // Playback starts in the audio mode current at that moment. A later speaker toggle
            // goes through changeMode instead.
            IPlay.PlayParams playParams = new IPlay.PlayParams(new File(path), getAudioMode());
            mPlay.startPlay(playParams);
        }

        public void pausePlay() {
            mPlay.pausePlay();
        }

        public void stopPlay() {
            mUserCancel = true;
            mPlay.stopPlay();
            mSecondCalculator.reset();
        }

        public void resumePlay() {
            mPlay.resumePlay();
        }

        public int getState() {
            return mState;
        }

        @Override
        public void onPlayStateChanged(int state, int attach) {
            LogUtil.stack(TAG, "onPlayStateChanged:" + state + "--" + attach);
            mState = state;
            switch (state) {
                case IPlay.STATE_PLAYING:
                    // Counting restarts from the player's reported position, so the displayed
                    // seconds carry on from a pause or seek.
                    mSecondCalculator.start(getPlayedTime());
                    notifyDataSetChanged();
                    break;
                case IPlay.STATE_PASUE:
                    mSecondCalculator.pause();
                    notifyDataSetChanged();
                    break;
                case IPlay.STATE_COMPLETE:
                    // On a natural end, the row keeps the complete state, with progress at
                    // maximum, for 500 ms before returning to idle. The check inside skips this if
                    // another state has arrived in the meantime.
                    if (!mUserCancel) {
                        notifyDataSetChanged();
                        mSecondCalculator.reset();
                        TimerUtil.runDelay(new Runnable() {

                            @Override
                            public void run() {
                                if (mState == IPlay.STATE_COMPLETE) {
                                    mState = IPlay.STATE_IDEL;
                                    notifyDataSetChanged();
                                }
                            }
                        }, 500);
                    } else {
                        // On a user stop, the state goes straight to idle and the flag is cleared,
                        // so the next completion counts as natural.
                        mState = IPlay.STATE_IDEL;
                        notifyDataSetChanged();
                        mUserCancel = false;
                    }
                    break;
                case IPlay.STATE_ERROR:
                    // The error code in attach is mapped to a message, and no toast is shown when
                    // the message is empty.
                    final String message = com.lenovo.recorder.app.Error.getMessage(mContext, attach);
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.show(mContext, message);
                    }
                    mSecondCalculator.reset();
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSecondChanged(int second) {
            notifyDataSetChanged();
        }

        /**
         * Lets the calculator ask for the real played time from the play controller.
         */
        @Override
        public int getPassedTime() {
            return getPlayedTime();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores the setProgress calls made in updatePlayerHolder, which would otherwise
            // cause a seek on every redraw.
            if (!fromUser) {
                return;
            }
            // Progress is counted in seconds and the player position in milliseconds: progress 42
            // seeks to 42000.
            long pos = progress * 1000L;
            // No seek happens during a drag. The calculator restarts from the new position only if
            // seekTo succeeds.
            if (!mFromTouch && mPlay.seekTo(pos)) {
                mSecondCalculator.reset();
                mSecondCalculator.start((int) pos);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mFromTouch = true;
            // Counting is reset for the drag. onStopTrackingTouch starts it again from the release
            // point if the seek succeeds.
            mSecondCalculator.reset();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long pos = seekBar.getProgress() * 1000;
            mFromTouch = false;
            if (mPlay.seekTo(pos)) {
                mSecondCalculator.start((int) pos);
                notifyDataSetChanged();
            }
        }

        public int getPlayedTime() {
            IPlay.PlayController controller = mPlay.getPlayController();
            // Returns 0 whenever IPlay has no controller.
            return controller == null ? 0 : controller.getPlayedTime();
        }
    }

    /**
     * Keeps a row's views in the convertView tag, so recycled rows skip the findViewById lookups.
     */
    public class SimpleViewHolder {
        TextView fileName;
        TextView fileRecordTime;
        TextView fileLength;
        LinearLayout fileListDrop;
        RelativeLayout filePlayBg;
        RelativeLayout fileRename;
        RelativeLayout fileDelete;
        RelativeLayout fileSetSpeaker;
        TextView speakertTextView;
        ImageView speakerButton;
        CheckBox childCheckBox;
        /**
         * Created together with the holder so getView can fill its seek bar fields straight away.
         */
        PlayerHolder playerHolder = new PlayerHolder();
        ImageButton playImg;
    }

    private static class PlayerHolder {
        SeekBar seekBar;
        TextView startTimer;
        TextView endTimer;
    }

    /**
     * Hidden rows, or a missing calculator, lose their seek listener so recycled views cannot send
     * seeks to the shared Player. Visible rows get the total seconds as maximum. Idle or error
     * shows 0, playing or paused shows the current second, and complete shows the full length: a
     * 90 s file reads 90 of 90.
     */
    private void updatePlayerHolder(PlayerHolder playerHolder, long duration, boolean isActive) {
        if (!isActive || mPlayer.getSecondCalculator() == null) {
            playerHolder.seekBar.setOnSeekBarChangeListener(null);
            playerHolder.seekBar.setVisibility(View.GONE);
            playerHolder.startTimer.setVisibility(View.GONE);
            playerHolder.endTimer.setVisibility(View.GONE);
        } else {
            playerHolder.seekBar.setVisibility(View.VISIBLE);
            playerHolder.startTimer.setVisibility(View.VISIBLE);
            playerHolder.endTimer.setVisibility(View.VISIBLE);

            playerHolder.seekBar.setOnSeekBarChangeListener(mPlayer);

            playerHolder.seekBar.setMax(mPlayer.getSecondCalculator().getTotalSeconds());
            playerHolder.endTimer.setText(getShowTimer(mPlayer.getSecondCalculator().getTotalSeconds()));

            switch (mPlayer.getState()) {
                case IPlay.STATE_IDEL:
                case IPlay.STATE_ERROR:
                    playerHolder.seekBar.setProgress(0);
                    playerHolder.startTimer.setText(getShowTimer(0));
                    break;
                case IPlay.STATE_PLAYING:
                case IPlay.STATE_PASUE:
                    playerHolder.seekBar.setProgress(mPlayer.getSecondCalculator().getCurrentSecond());
                    playerHolder.startTimer.setText(getShowTimer(mPlayer.getSecondCalculator().getCurrentSecond()));
                    break;
                case IPlay.STATE_COMPLETE:
                    playerHolder.seekBar.setProgress(mPlayer.getSecondCalculator().getTotalSeconds());
                    playerHolder.startTimer.setText(getShowTimer(mPlayer.getSecondCalculator().getTotalSeconds()));
                    break;
                default:
                    break;
            }
        }
    }
}
