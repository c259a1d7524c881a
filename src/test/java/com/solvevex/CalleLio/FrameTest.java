package com.solvevex.CalleLio;

import com.solvevex.song.Song;
import com.solvevex.teaboy.TeaboyVersion;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Tests that work in the main window of a freshly logged-in user, on its new song. */
public abstract class FrameTest {
    CalleLio _frame;
    SongEdit _edit;
    Song _song;

    @BeforeEach
    void open() throws Exception {
        TeaboyVersion.setVersion(Teaboy.getLanguage("appVersion"));
        _frame = Ui.open(StubService.newUser());
        _edit = Ui.edt(() -> Ui.find(_frame.getContentPane(), SongEdit.class));
        _song = _edit.getSong();
    }

    @AfterEach
    void close() throws Exception {
        Ui.edt(() -> _frame.dispose());
    }
}
