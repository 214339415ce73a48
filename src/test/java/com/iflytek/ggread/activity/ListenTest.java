/*
 * Tests the book player end to end under Robolectric. Most tests open a shelved book in the reader
 * and then start the service the app asked Android for, while the last test opens the reader
 * directly. Tests then wait through StandIn.await until the media player, the text-to-speech
 * service, a dialog or a preference reaches the expected state. Setup clears database rows,
 * preferences and statics, shelves three books, and makes every audio file report one minute while
 * recording each looked-up source into played, which tests compare with audioUrl. Time advances by
 * idling the main looper or, for the twenty-minute timer, by running the timer task by hand.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.ggread.R;
import com.iflytek.ggread.dialog.HostSettingDialog;
import com.iflytek.ggread.Screens;
import com.iflytek.ggread.StandIn;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.manager.TimerManager;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.widget.GuGuReadSettingsView;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.obj.RealPlayNoteObj;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/** Listening to the stand-in's books: recorded audio, text-to-speech, the timer, the hand-over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListenTest {
    /**
     * Started in setup and kept, because openFromShelf and the shelf-icon test click its tabs and
     * read the activities it starts.
     */
    private GuGuMainActivity main;
    @Rule
    public final Screens screens = new Screens();
    /**
     * Controllers of the services this test started, in start order. Tests reach the playback
     * service as services.get(0), so BookPlayService must be the first service a test starts.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Each data source the media info provider was asked about, in order. Tests use its size to
     * know how many files have been opened and its entries to check which URL each one was.
     */
    private final List<DataSource> played = new ArrayList<>();

    @After
    public void stopTheServices() {
        // Lifts the pause set in the @Before before the services go, so teardown callbacks can run
        // frames as usual.
        ShadowChoreographer.setPaused(false);
        for (ServiceController<?> service : services) {
            // Runs each service's onDestroy; the list belongs to this test instance, so only this
            // test's services are destroyed.
            service.destroy();
        }
    }

    /** Android would start the service that the app asked for; here the test does. */
    private <T extends Service> T startService(Class<T> type) {
        // Builds the service with the exact intent the app passed to startService, so the app's
        // extras reach onStartCommand. create() then startCommand with flags 0 and startId 1
        // mirrors a first start; the catalog test later reuses the controller with startId 2 for a
        // second request.
        ServiceController<T> controller = Robolectric.buildService(type, awaitStartedService(type)).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /**
     * Polls the application's queue of started-service intents until one names type.
     * getNextStartedService removes each intent it returns, so requests for other services seen
     * while waiting are dropped.
     */
    private static Intent awaitStartedService(Class<? extends Service> type) {
        final Intent[] intent = new Intent[1];
        StandIn.await(() -> {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Matched by class name because the app's intents carry an explicit component naming
            // the service class.
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                intent[0] = next;
            }
            // Once found, the intent is kept, so a later poll that pops null still ends the wait
            // with true.
            return intent[0] != null;
        });
        return intent[0];
    }

    @Before
    public void startWithAListenedBookOnTheShelf() {
        // StandIn is brought up before the app starts, since the server address is pointed at
        // StandIn.BASE right after.
        StandIn.start();
        // The player's spinning cover and loading spinner never end: frames follow the clock that
        // the test runs, rather than running the clock ahead of themselves.
        ShadowChoreographer.setPaused(true);
        // Cleared as in ReaderTest, so reading settings and page layout are rebuilt for this test
        // rather than kept from an earlier one.
        SystemInfo.readingConfigs = null;
        ReadTextDefine.INIT_LAYOUT_PARAM = true;
        // Empties books and play notes, so the shelf holds only the three books below and no note
        // reopens a book mid-file.
        DataSupport.deleteAll(GuGuBook.class);
        DataSupport.deleteAll(RealPlayNoteObj.class);
        // The preferences outlive a test: a hand-over left behind stops the book's autoplay.
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
        // The timer tests store 1 for end of chapter and 2 for twenty minutes; resetting to 0
        // keeps an earlier test's timer from pausing playback here.
        PreferenceUtils.getInstance().putInt("timerType", 0);
        // Every audio file plays a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo(duration 60000 ms, preparation delay 0): a file prepares at once, and
            // idling the looper 61 seconds carries it past its end.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // By the tests below, 1001 has several audio files, 1003 a single one, and 1002 none, so
        // it is read by text-to-speech.
        shelve("1001", "山海行");
        shelve("1002", "星河旧梦");
        shelve("1003", "听雨集");
        main = screens.startTheApp();
        // Set after the app starts, so the app's requests reach StandIn.BASE.
        VersionInfo.setSeverAddress(StandIn.BASE, main);
        // A reader of the test before may answer a late reply by starting its player: not this test's.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            continue;
        }
    }

    /** A book last listened to, so that the shelf opens it in the player. */
    private static void shelve(String id, String name) {
        GuGuBook book = new GuGuBook();
        book.setContentID(id);
        book.setContentName(name);
        book.setShelfShow("1");
        // Differs from ReaderTest's shelved book only in readType "2", which the doc comment ties
        // to opening in the player.
        book.setReadType("2");
        book.setItemType(GuGuBook.ITEMTYPE_SYSTEMBOOKMARK);
        HistoryBookManager.getInstance().saveHistoryBook(book);
    }

    private static String audioUrl(int n) {
        // URL of audio file n of book 1001. Tests wrap it with DataSource.toDataSource to compare
        // against played, so audioUrl(2) is the second file.
        return "http://cdn.reader.example/audio/1001/" + n + ".mp3";
    }

    private GuGuBookReadActivity openFromShelf(String name) {
        // tab1 shows the shelf; the book's title text is awaited before its row is used.
        main.findViewById(R.id.tab1).performClick();
        StandIn.await(() -> ShellTest.findText(main.getWindow().getDecorView(), name) != null);
        android.view.View title = ShellTest.findText(main.getWindow().getDecorView(), name);
        ((android.view.View) title.getParent()).findViewById(R.id.cover_interaction_layer).performClick();
        // The click only records the start intent on the shadow, so the test launches the reader
        // itself from that intent.
        return screens.start(GuGuBookReadActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aBookWithRecordedAudioPlaysItsChaptersInTurnAndHighlightsTheLyric() {
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("山海行");
        // The first source looked up is file 1 of the book.
        assertEquals(DataSource.toDataSource(reader, Uri.parse(audioUrl(1))), played.get(0));
        Object controller = reader.findViewById(R.id.book_player_controller);
        // The controller's sentence field is set once it has a line to highlight; read by
        // reflection because it is private.
        StandIn.await(() -> ReflectionHelpers.getField(controller, "sentence") != null);

        // 61 seconds passes the 60000 ms length, so the completed file moves playback to file 2,
        // which the next source must be.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        StandIn.await(() -> played.size() == 2);
        assertEquals(DataSource.toDataSource(reader, Uri.parse(audioUrl(2))), played.get(1));
    }

    /** Plays the first audio file until the player has started it. */
    private GuGuBookReadActivity listenToTheFirstAudioFile(String name) {
        GuGuBookReadActivity reader = openFromShelf(name);
        // Started only after opening, because awaitStartedService waits for the reader's own
        // request for BookPlayService.
        BookPlayService service = startService(BookPlayService.class);
        // The service's player wrapper holds the MediaPlayer in its mediaPlayer field; its shadow
        // state shows when playback has begun.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "mediaPlayer");
        StandIn.await(() -> Shadows.shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        return reader;
    }

    @Test
    public void theAudioCatalogListsTheTextChaptersAfterTheAudioAndPlaysTheRowPicked() {
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("山海行");
        // The catalog button opens a dialog whose list fills once the chapters arrive.
        reader.findViewById(R.id.book_player_controller).findViewById(R.id.audio_catalog).performClick();
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_catalog_list);
        // Three audio files, then text chapters 7 and 8 for text-to-speech.
        StandIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);

        // Position 1 is the second row, the second audio file. The click asks Android for
        // BookPlayService again, so the test feeds that intent to the existing controller as start
        // 2 rather than building a second service.
        rows.performItemClick(null, 1, 0);
        Intent again = awaitStartedService(BookPlayService.class);
        ((ServiceController<?>) services.get(0)).withIntent(again).startCommand(0, 2);
        // The second lookup must be file 2, so the row picked decides the file played.
        StandIn.await(() -> played.size() == 2);
        assertEquals(DataSource.toDataSource(reader, Uri.parse(audioUrl(2))), played.get(1));
    }

    @Test
    public void theEndOfChapterTimerPausesPlaybackAfterThisFile() {
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("山海行");
        reader.findViewById(R.id.book_player_controller).findViewById(R.id.timer).performClick();
        // Choosing "this chapter" stores timerType 1, checked before any time passes.
        ShadowDialog.getLatestDialog().findViewById(R.id.now_chapter_layout).performClick();
        assertEquals(1, PreferenceUtils.getInstance().getInt("timerType"));

        // The first 61 seconds end file 1, and the timer then resets to 0. The second 61 seconds
        // prove nothing else started, because played still holds one source.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        StandIn.await(() -> PreferenceUtils.getInstance().getInt("timerType") == 0);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(1, played.size());
    }

    @Test
    public void whenTheRecordedAudioRunsOutTheReaderOffersTextToSpeechWhichReadsTheNextChapterAloud() {
        // The book's one audio file holds chapters 1 and 2; chapter 3 is free, chapter 4 paid.
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("听雨集");
        // After the book's single file ends, the reader offers text-to-speech in a dialog, awaited
        // by its audio_to_tts text.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShellTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reader.getString(R.string.audio_to_tts)) != null);
        // The stored chapter index 3 is the first chapter after the audio, the free one per the
        // comment above.
        assertEquals(3, PreferenceUtils.getInstance().getInt("audio_to_tts_chapter_index"));

        // leftBtn takes the offer; the app then asks for ListenBookService, which startService
        // waits for and starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        startService(ListenBookService.class);
        // ListenBookService.sentence is static. Its first word's chapterIndex shows which chapter
        // is being spoken, here chapter 3.
        StandIn.await(() -> ListenBookService.sentence != null && ListenBookService.sentence.getWords().get(0).chapterIndex == 3);
    }

    @Test
    public void aBookWithoutRecordedAudioIsReadAloudSentenceBySentenceIntoTheNextChapter() throws InterruptedException {
        GuGuBookReadActivity reader = openFromShelf("星河旧梦");
        List<ReadTextWord> spoken = new ArrayList<>();
        // Collects every ReadTextWord the service broadcasts as progress, in order, so the first
        // one can be matched to the first word spoken.
        LocalBroadcastManager.getInstance(reader).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                spoken.add((ReadTextWord) intent.getSerializableExtra("readTextWord"));
            }
        }, new IntentFilter("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS"));
        startService(ListenBookService.class);
        StandIn.await(() -> ListenBookService.sentence != null);
        Sentence first = ListenBookService.sentence;
        // Book 1002 has no audio, so speech starts at chapter 1.
        assertEquals(1, first.getWords().get(0).chapterIndex);
        // The first word is highlighted as soon as it is spoken.
        StandIn.await(() -> !spoken.isEmpty());
        // The first broadcast word has the same offset as the sentence's first word.
        assertEquals(first.getWords().get(0).offset, spoken.get(0).offset);
        // A new Sentence object shows the service has moved on from the first sentence.
        StandIn.await(() -> ListenBookService.sentence != first);
        // The stand-in engine paces at about 150 ms a character: a minute of its clock a step.
        long end = System.currentTimeMillis() + 20000;
        while (ListenBookService.sentence.getWords().get(0).chapterIndex < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals(2, ListenBookService.sentence.getWords().get(0).chapterIndex);

        // The play button pauses the voice and starts it again.
        SpeechSynthesizer engine = ReflectionHelpers.getField(TTSHelper.getInstance(reader), "mTts");
        android.view.View playPause = reader.findViewById(R.id.book_player_controller).findViewById(R.id.play_pause_btn);
        StandIn.await(engine::isSpeaking);
        // The first click must stop speech and the second start it again, each awaited through
        // isSpeaking.
        playPause.performClick();
        StandIn.await(() -> !engine.isSpeaking());
        playPause.performClick();
        StandIn.await(engine::isSpeaking);
    }

    @Test
    public void theVoiceSheetChangesTheVoiceAndSpeedAndAsksForRecordedAudio() throws Exception {
        GuGuBookReadActivity reader = openFromShelf("星河旧梦");
        startService(ListenBookService.class);
        StandIn.await(() -> ListenBookService.sentence != null);
        reader.findViewById(R.id.book_player_controller).findViewById(R.id.host).performClick();
        // The host button shows a HostSettingDialog, and the latest dialog is that sheet.
        HostSettingDialog sheet = (HostSettingDialog) ShadowDialog.getLatestDialog();
        LinearLayout hosts = (LinearLayout) sheet.findViewById(R.id.header_ll);
        SpeechSynthesizer engine = ReflectionHelpers.getField(TTSHelper.getInstance(reader), "mTts");
        // Child 2 of the avatar row selects the voice the engine reports as "xiaoyin".
        hosts.getChildAt(2).performClick();
        StandIn.await(() -> "xiaoyin".equals(engine.getParameter("voice_name")));
        SeekBar speed = (SeekBar) sheet.findViewById(R.id.seekBar);
        speed.setProgress(100);
        // setProgress fires no touch events, so the sheet's own onStopTrackingTouch is called to
        // apply the speed; progress 100 reaches the engine as "100".
        sheet.onStopTrackingTouch(speed);
        StandIn.await(() -> "100".equals(engine.getParameter("speed")));

        // The first avatar asks the server for a recorded reading of this book.
        int before = new JSONArray(StandIn.admin("feedback")).length();
        hosts.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        StandIn.await(() -> reader.getString(R.string.audio_update_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray feedback = new JSONArray(StandIn.admin("feedback"));
        assertEquals(before + 1, feedback.length());
        assertTrue(feedback.getJSONObject(before).toString().contains("1002"));
    }

    @Test
    public void switchingToReadingStopsThePlayerAndOpensTheChapterHeard() {
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("山海行");
        // The first service started here is the BookPlayService.
        BookPlayService service = (BookPlayService) services.get(0).get();
        Object controller = reader.findViewById(R.id.book_player_controller);
        StandIn.await(() -> ReflectionHelpers.getField(controller, "sentence") != null);
        // The chapter being played, read from the controller's currentChapter, which the reader
        // must then open.
        int heard = ((Chapter) ReflectionHelpers.getField(controller, "currentChapter")).getChapterIndex();
        reader.findViewById(R.id.book_player_controller).findViewById(R.id.switch_to_read_btn).performClick();
        StandIn.await(() -> reader.findViewById(R.id.book_read_view).getVisibility() == android.view.View.VISIBLE);
        // The switch must have made the service call stopSelf.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        StandIn.await(() -> ReflectionHelpers.getField(reader, "curChapter") != null);
        assertEquals(heard, ((Chapter) ReflectionHelpers.getField(reader, "curChapter")).getChapterIndex());
    }

    @Test
    public void theShelfsAudioIconOpensTheLastBookListenedToInThePlayer() {
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("山海行");
        // Pausing makes the app record the book as the last one listened to; getLastAudioBook is
        // awaited until it returns it.
        reader.findViewById(R.id.book_player_controller).findViewById(R.id.play_pause_btn).performClick();
        StandIn.await(() -> HistoryBookManager.getInstance().getLastAudioBook() != null);
        main.findViewById(R.id.tab1).performClick();
        // The shelf's audio icon must open the reader for 1001 with isListen true and an
        // openedChapterID extra.
        main.findViewById(R.id.menu_audio).performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GuGuBookReadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("contentID"));
        assertTrue(opened.getBooleanExtra("isListen", false));
        assertTrue(opened.hasExtra("openedChapterID"));
    }

    @Test
    public void theTwentyMinuteTimerPausesPlaybackAtTwentyMinutes() {
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("山海行");
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(services.get(0).get(), "player"), "mediaPlayer");
        reader.findViewById(R.id.book_player_controller).findViewById(R.id.timer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.min_20_layout).performClick();
        // Runs the click's posted work, so the stored timer type is read after the dialog has set
        // it to 2.
        ShadowLooper.idleMainLooper();
        assertEquals(2, PreferenceUtils.getInstance().getInt("timerType"));
        // The timer ticks once a second on its own thread; here the ticks are run at once.
        TimerTask tick = ReflectionHelpers.getField(TimerManager.getInstance(), "timeTask");
        for (int second = 0; second < 1190; second++) {
            tick.run();
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player).getState());
        for (int second = 0; second < 15 && PreferenceUtils.getInstance().getInt("timerType") != 0; second++) {
            tick.run();
        }
        assertEquals(0, PreferenceUtils.getInstance().getInt("timerType"));
        assertEquals(ShadowMediaPlayer.State.PAUSED, Shadows.shadowOf(player).getState());
    }

    @Test
    public void theControlsSeekAndStepBetweenAudioChapters() {
        GuGuBookReadActivity reader = listenToTheFirstAudioFile("山海行");
        android.view.View controls = reader.findViewById(R.id.book_player_controller);
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(services.get(0).get(), "player"), "mediaPlayer");
        SeekBar seek = (SeekBar) controls.findViewById(R.id.seekBar);
        // The test expects progress 50 to land at half the 60000 ms file, 30000 ms, within one
        // second.
        seek.setProgress(50);
        ((SeekBar.OnSeekBarChangeListener) controls).onStopTrackingTouch(seek);
        StandIn.await(() -> Math.abs(player.getCurrentPosition() - 30000) < 1000);

        // Next must look up file 2; previous must then look up file 1 again, a third source.
        controls.findViewById(R.id.next_chapter).performClick();
        StandIn.await(() -> played.size() == 2);
        assertEquals(DataSource.toDataSource(reader, Uri.parse(audioUrl(2))), played.get(1));
        controls.findViewById(R.id.prev_chapter).performClick();
        StandIn.await(() -> played.size() == 3);
        assertEquals(DataSource.toDataSource(reader, Uri.parse(audioUrl(1))), played.get(2));
    }

    @Test
    public void theReadersListenButtonPlaysTheAudioOfThePageRead() {
        // Opens the reader directly for 1001 with false, not as a listener, so the test reaches
        // the player through the menu.
        GuGuBookReadActivity.start(main, "1001", false, 0, "from_bookshelf");
        GuGuBookReadActivity reader = screens.start(GuGuBookReadActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        StandIn.await(() -> ReflectionHelpers.getField(reader, "curChapter") != null);
        // The menu's listen button (the menu is only attached when it opens).
        android.view.View menu = ((GuGuReadSettingsView) ReflectionHelpers.getField(reader, "settingView")).contentView;
        menu.findViewById(R.id.btn_listen).performClick();
        // The listen button asks for BookPlayService; starting it must play file 1, the audio of
        // the chapter on screen.
        BookPlayService service = startService(BookPlayService.class);
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "mediaPlayer");
        StandIn.await(() -> Shadows.shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(reader, Uri.parse(audioUrl(1))), played.get(0));
    }
}
