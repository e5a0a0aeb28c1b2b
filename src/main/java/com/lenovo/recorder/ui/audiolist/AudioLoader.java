/*
 * Loads the audio list from the audio model on a background thread and caches the last result.
 * onStartLoading returns a non-empty cached list at once, and reloads only when content changed or
 * nothing is cached. deliverResult swaps the cache and clears the list it replaces. Reset and
 * cancel clear lists that will not be used.
 */
package com.lenovo.recorder.ui.audiolist;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.net.Uri;

import com.lenovo.recorder.model.ModelFactory;
import com.lenovo.recorder.model.bean.Audio;

import java.util.ArrayList;

public class AudioLoader extends AsyncTaskLoader<ArrayList<Audio>> {

    final Loader<ArrayList<Audio>>.ForceLoadContentObserver mObserver;
    ArrayList<Audio> mAudios = null;
    Context mContext;
    public AudioLoader(Context context) {
        super(context);
        mContext = context;
        mObserver = new Loader.ForceLoadContentObserver();
    }

    public AudioLoader(Context context, Uri uri, String[] projection, String order) {
        super(context);
        mContext = context;
        mObserver = new Loader.ForceLoadContentObserver();
    }

    @Override
    public ArrayList<Audio> loadInBackground() {
        return ModelFactory.getAudioModel(mContext).queryAudios();
    }

    @Override
    public void deliverResult(ArrayList<Audio> audios) {
        // After a reset, a newly arrived list is cleared and dropped instead of cached.
        if (isReset()) {
            if (audios != null) {
                audios.clear();
            }
            return;
        }
        ArrayList<Audio> oldNotes = mAudios;
        mAudios = audios;

        // The result is delivered only while the loader is started, but it is cached either way.
        if (isStarted()) {
            super.deliverResult(audios);
        }
        // The old list is cleared only after the new one has been handed out, and never when the
        // same instance is delivered again.
        if (oldNotes != null && oldNotes != mAudios) {
            oldNotes.clear();
        }
    }

    @Override
    protected void onStartLoading() {
        // An empty cached list is not delivered again, and is reloaded only after a content
        // change.
        if (mAudios != null && mAudios.size() > 0) {
            deliverResult(mAudios);
        }
        if (takeContentChanged() || mAudios == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ArrayList<Audio> audios) {
        if (audios != null) {
            audios.clear();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mAudios != null) {
            mAudios.clear();
            // Setting the cache to null makes the next onStartLoading force a fresh load.
            mAudios = null;
        }
    }
}
