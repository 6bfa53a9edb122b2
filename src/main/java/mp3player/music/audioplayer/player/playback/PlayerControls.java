/*
 * Routes play, pause, next and previous requests to MusicService through static state in
 * MainApplication. play and pause go through sendMessage, which posts the action string to
 * playPauseHandler, or, when that handler is absent, reloads the saved list and position from
 * AppUtils and starts the service. next and previous move currentSongIndex with wrap-around, then
 * either send songChangeHandler an empty message or start the service. Several paths reload the
 * list and position saved through AppUtils when the handler or the in-memory list is missing or
 * empty.
 */
package mp3player.music.audioplayer.player.playback;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class PlayerControls {

    /**
     * Passes the R.string.play text as the action; sendMessage forwards it unchanged as the
     * message object.
     */
    public static void play(Context context) {

        AppUtils.logVerbose("Controls.PlayControl Called");
        sendMessage(context.getResources().getString(R.string.play), context);
    }

    public static void pause(Context context) {

        AppUtils.logVerbose("Controls.PauseControl Called");
        sendMessage(context.getResources().getString(R.string.pause), context);
    }

    /**
     * Advances to the next song, wrapping from the last index to 0. Example: with 5 songs, index 2
     * becomes 3 and index 4 becomes 0.
     */
    public static void next(Context context) {

        AppUtils.logVerbose("Controls.nextControl Called");

        boolean isRunning = AppUtils.isServiceRunning(MusicService.class.getName(), context);

        // isPaused is cleared on every call, including the recursive call made after starting the
        // service.
        MainApplication.isPaused = false;

        // After startService, next calls itself, and that call re-checks isServiceRunning. So it
        // recurses again for as long as that check reports false.
        if (!isRunning) {
            // Start the service first, then retry
            Intent in = new Intent(context, MusicService.class);
            context.startService(in);
            next(context);
        } else {

            // A null list is filled from the saved selection before its size is logged.
            if (MainApplication.songList == null) {
                MainApplication.songList = AppUtils.getSelectedList(context);
            }

            AppUtils.logVerbose("SongList Size : " + MainApplication.songList.size());
            AppUtils.logVerbose("Current Song Number : " + MainApplication.currentSongIndex);
            AppUtils.logVerbose("sendMessage.Service Running : " + isRunning);

            if (!isRunning) {

                Intent in = new Intent(context, MusicService.class);
                context.startService(in);
                next(context);

            } else {

                // Without songChangeHandler there is nothing to message. The saved list and
                // position are reloaded, advanced by one, and the service is started.
                if (MainApplication.songChangeHandler == null) {

                    AppUtils.logVerbose("SONG_CHANGE_HANDLER is Null");

                    List<Song> tempSongList = AppUtils.getSelectedList(context);

                    if (tempSongList != null) {

                        AppUtils.logVerbose("After Null SongList Size : " + tempSongList.size());

                        MainApplication.songList = tempSongList;
                        int position = AppUtils.getSelectedPosition(context);

                        // The position becomes 0 only when it exceeds the size. A position equal
                        // to the size passes through and then wraps to 0 below, because it is not
                        // less than size - 1. Example: size 5, saved 5 becomes 0 and saved 3
                        // becomes 4.
                        MainApplication.currentSongIndex = (position > MainApplication.songList.size()) ? 0
                                : position;

                        if (MainApplication.currentSongIndex < (MainApplication.songList.size() - 1)) {
                            MainApplication.currentSongIndex++;
                        } else {
                            MainApplication.currentSongIndex = 0;
                        }

                        AppUtils.logVerbose("After Null Song Position : " + MainApplication.currentSongIndex);

                        Intent in = new Intent(context, MusicService.class);
                        context.startService(in);

                    }

                } else {

                    // With a handler and a non-empty list, the in-memory index is advanced
                    // directly and the handler gets an empty message. The service is started
                    // instead if obtainMessage returns null.
                    if (MainApplication.songList.size() > 0) {
                        if (MainApplication.currentSongIndex < (MainApplication.songList.size() - 1)) {
                            MainApplication.currentSongIndex++;

                            if (MainApplication.songChangeHandler.obtainMessage() != null) {
                                MainApplication.songChangeHandler
                                        .sendMessage(MainApplication.songChangeHandler.obtainMessage());
                            } else {
                                Intent in = new Intent(context, MusicService.class);
                                context.startService(in);
                            }

                        } else {
                            // Past the last song, playback wraps to the first.
                            MainApplication.currentSongIndex = 0;

                            if (MainApplication.songChangeHandler.obtainMessage() != null) {
                                MainApplication.songChangeHandler
                                        .sendMessage(MainApplication.songChangeHandler.obtainMessage());
                            } else {
                                Intent in = new Intent(context, MusicService.class);
                                context.startService(in);
                            }
                        }
                    } else {

                        // An empty in-memory list is replaced by the saved one and advanced
                        // exactly as in the no-handler branch. The handler is then messaged
                        // instead of the service being started.
                        List<Song> songList = AppUtils.getSelectedList(context);

                        if (songList != null) {
                            AppUtils.logVerbose("After Null SongList Size : " + songList.size());

                            MainApplication.songList = songList;

                            int position = AppUtils.getSelectedPosition(context);

                            MainApplication.currentSongIndex = (position > MainApplication.songList.size()) ? 0
                                    : position;

                            if (MainApplication.currentSongIndex < (MainApplication.songList.size() - 1)) {
                                MainApplication.currentSongIndex++;
                            } else {
                                MainApplication.currentSongIndex = 0;
                            }

                            AppUtils.logVerbose("After Null Song Position : " + MainApplication.currentSongIndex);

                            if (MainApplication.songChangeHandler.obtainMessage() != null) {
                                MainApplication.songChangeHandler
                                        .sendMessage(MainApplication.songChangeHandler.obtainMessage());
                            } else {
                                Intent in = new Intent(context, MusicService.class);
                                context.startService(in);
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * Steps back one song, wrapping from index 0 to the last. Example: with 5 songs, index 3
     * becomes 2 and index 0 becomes 4. Unlike next, the list is loaded and logged before the
     * running check, and isPaused is cleared afterwards.
     */
    public static void previous(Context context) {

        AppUtils.logVerbose("Controls.previousControl Called");

        boolean isRunning = AppUtils.isServiceRunning(MusicService.class.getName(), context);

        if (MainApplication.songList == null) {
            MainApplication.songList = AppUtils.getSelectedList(context);
        }

        AppUtils.logVerbose("SongList Size : " + MainApplication.songList.size());
        AppUtils.logVerbose("Current Song Number : " + MainApplication.currentSongIndex);
        AppUtils.logVerbose("sendMessage.Service Running : " + isRunning);

        MainApplication.isPaused = false;

        // Same start-then-recurse as next: it calls itself again while isServiceRunning reports
        // false.
        if (!isRunning) {
            Intent in = new Intent(context, MusicService.class);
            context.startService(in);
            previous(context);
        } else {

            if (MainApplication.songChangeHandler == null) {

                AppUtils.logVerbose("SONG_CHANGE_HANDLER is Null");

                List<Song> songList = AppUtils.getSelectedList(context);

                if (songList != null) {
                    AppUtils.logVerbose("After Null SongList Size : " + songList.size());

                    MainApplication.songList = songList;

                    int position = AppUtils.getSelectedPosition(context);

                    // The saved position is accepted up to and including the size; anything larger
                    // becomes 0. Example with size 5: saved 5 becomes 4, saved 9 becomes 0 and
                    // then wraps to 4, saved 0 wraps to 4. With an empty saved list the result is
                    // -1.
                    MainApplication.currentSongIndex = (position <= MainApplication.songList.size()) ? position : 0;

                    if (MainApplication.currentSongIndex > 0) {
                        MainApplication.currentSongIndex--;
                    } else {
                        MainApplication.currentSongIndex = MainApplication.songList.size() - 1;
                    }

                    AppUtils.logVerbose("After Null Song Position : " + MainApplication.currentSongIndex);

                    Intent in = new Intent(context, MusicService.class);
                    context.startService(in);

                }

            } else {

                // With a handler and a non-empty list, the in-memory index moves back directly and
                // the handler is told with an empty message.
                if (MainApplication.songList.size() > 0) {
                    if (MainApplication.currentSongIndex > 0) {
                        MainApplication.currentSongIndex--;

                        if (MainApplication.songChangeHandler.obtainMessage() != null) {
                            MainApplication.songChangeHandler
                                    .sendMessage(MainApplication.songChangeHandler.obtainMessage());
                        } else {
                            Intent in = new Intent(context, MusicService.class);
                            context.startService(in);
                        }
                    } else {
                        // From the first song the index wraps to the last. Its fallback for a null
                        // message stops the service before starting it; the other fallbacks in
                        // this class only start it.
                        MainApplication.currentSongIndex = MainApplication.songList.size() - 1;

                        if (MainApplication.songChangeHandler.obtainMessage() != null) {
                            MainApplication.songChangeHandler
                                    .sendMessage(MainApplication.songChangeHandler.obtainMessage());
                        } else {
                            Intent in = new Intent(context, MusicService.class);
                            context.stopService(in);
                            context.startService(in);
                        }
                    }
                } else {

                    // An empty in-memory list is replaced by the saved one, moved back as in the
                    // no-handler branch, and then the handler is messaged.
                    List<Song> tempSongList = AppUtils.getSelectedList(context);

                    if (tempSongList != null) {
                        AppUtils.logVerbose("After Null SongList Size : " + tempSongList.size());

                        MainApplication.songList = tempSongList;

                        int position = AppUtils.getSelectedPosition(context);

                        MainApplication.currentSongIndex = (position <= MainApplication.songList.size()) ? position
                                : 0;

                        if (MainApplication.currentSongIndex > 0) {
                            MainApplication.currentSongIndex--;
                        } else {
                            MainApplication.currentSongIndex = MainApplication.songList.size() - 1;
                        }
                        AppUtils.logVerbose("After Null Song Position : " + MainApplication.currentSongIndex);

                        if (MainApplication.songChangeHandler.obtainMessage() != null) {
                            MainApplication.songChangeHandler
                                    .sendMessage(MainApplication.songChangeHandler.obtainMessage());
                        } else {
                            Intent in = new Intent(context, MusicService.class);
                            context.startService(in);
                        }

                    }
                }
            }
        }
    }

    /**
     * Delivers a play or pause action. With playPauseHandler set, the action string goes as the
     * object of a message whose what is 0, and a null action instead starts the service. Without
     * the handler, the saved list and position are loaded, isPaused is cleared and the service is
     * started, so the action itself is not delivered on that path.
     */
    private static void sendMessage(String action, Context context) {

        if (MainApplication.songList == null) {
            MainApplication.songList = AppUtils.getSelectedList(context);
        }

        AppUtils.logInfo("Controls.sendMessage Called : " + action);
        AppUtils.logInfo("SongList Size : " + MainApplication.songList.size());
        AppUtils.logInfo("Current Song Number : " + MainApplication.currentSongIndex);
        // isServiceRunning is called here only for the log line; the branch below depends on
        // playPauseHandler, not on whether the service runs.
        AppUtils.logVerbose(
                "sendMessage.Service Running : " + AppUtils.isServiceRunning(MusicService.class.getName(), context));

        if (MainApplication.playPauseHandler == null) {

            AppUtils.logVerbose("PLAY_PAUSE_HANDLER is Null");

            List<Song> songList = AppUtils.getSelectedList(context);

            // If no saved list is found, nothing is started and isPaused keeps its previous value.
            if (songList != null) {

                MainApplication.isPaused = false;

                AppUtils.logVerbose("After Null SongList Size : " + songList.size());

                MainApplication.songList = songList;

                int position = AppUtils.getSelectedPosition(context);

                // Here the bound is strict, so a saved position equal to the size becomes 0,
                // unlike in next and previous. Example: size 5, saved 5 becomes 0 and saved 4
                // stays 4.
                MainApplication.currentSongIndex = (position < MainApplication.songList.size()) ? position : 0;

                AppUtils.logVerbose("After Null Song Position : " + MainApplication.currentSongIndex);

                // A failure to start the service is caught and logged, so the call returns
                // normally.
                try {
                    Intent in = new Intent(context, MusicService.class);
                    context.startService(in);
                } catch (Exception e) {
                    AppUtils.logVerbose("Controls.PlayControl.Exception : " + e.getMessage());
                }
            }

        } else {

            if (action != null) {
                // Any exception from sending the message is caught and logged in the same way as a
                // failed start.
                try {
                    MainApplication.playPauseHandler.sendMessage(MainApplication.playPauseHandler.obtainMessage(0, action));
                } catch (Exception e) {
                    AppUtils.logVerbose("Controls.PlayControl.Exception : " + e.getMessage());
                }
            } else {
                Intent in = new Intent(context, MusicService.class);
                context.startService(in);
            }

        }
    }

}
