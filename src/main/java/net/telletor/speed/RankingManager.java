package net.telletor.speed;

import android.app.ProgressDialog;
import android.text.InputFilter;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

/**
 * Talks to the ranking server at the address in R.string.ranking_url. Mode 0 registers a run's
 * wins under the name the player gives (POST regist), mode 1 fetches the top list with the saved
 * name and score, mode 2 without a name (GET list). The reply is the player's rank ("0" without
 * a name) on its first line, then one row a line: rank, name, score, nation, split by tabs.
 * The request runs on its own thread and the dialogs on the UI thread; the screen polls tick().
 */
final class RankingManager implements Runnable {
    static String rank = "0";

    final CardGameScreen screen;
    ProgressDialog progressDialog;
    EditText nameInput;
    InputFilter[] filters = { new InputFilter.LengthFilter(12) };
    AuthInfo[] lastRows;
    AuthInfo[] topRows;
    long lastFetchTime;
    // what to do once the request is over: 0 show the list, 1 back to the menu
    int outcome;
    // 0 idle, 1 waiting for the player, 2 request running, 3 over
    volatile int state = 0;

    private int score;
    private int mode;
    private String name;

    RankingManager(CardGameScreen screen) {
        this.screen = screen;
    }

    final void start(int score, int mode) {
        this.score = score;
        this.mode = mode;
        name = new String(GameView.saveData.name).trim();
        state = 1;
        if (mode == 0) {
            Main.instance.runOnUiThread(new RegistScoreDialog(this));
        } else {
            send();
        }
    }

    /**
     * The name dialog's register button: a blank name fetches the top list instead (mode 2).
     */
    final void register() {
        name = nameInput.getText().toString().trim();
        if (name.length() == 0) {
            mode = 2;
        }
        send();
    }

    final void send() {
        state = 2;
        Main.instance.runOnUiThread(new ConnectingProgressDialog(this));
        new Thread(this).start();
    }

    final void finish(int next) {
        outcome = next;
        state = 3;
    }

    /**
     * -1 once the request is over (then outcome says what to do), else the state.
     */
    final int tick() {
        if (state == 3) {
            state = 0;
            return -1;
        }
        return state;
    }

    private void answer(final Runnable dialog) {
        Main.instance.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                if (dialog != null) {
                    dialog.run();
                }
            }
        });
    }

    public final void run() {
        Vector lines = new Vector();
        int status;
        try {
            String form = "name=" + URLEncoder.encode(mode == 2 ? "" : name, "UTF-8") + "&score=" + score;
            String base = Main.instance.getString(R.string.ranking_url);
            HttpURLConnection http;
            if (mode == 0) {
                http = (HttpURLConnection) new URL(base + "regist").openConnection();
                http.setDoOutput(true);
                OutputStream out = http.getOutputStream();
                out.write((form + "&nation=" + URLEncoder.encode(GameView.simCountry, "UTF-8")).getBytes("UTF-8"));
                out.close();
            } else {
                http = (HttpURLConnection) new URL(base + "list?" + form).openConnection();
            }
            status = http.getResponseCode();
            if (status == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
                in.close();
            }
        } catch (IOException ex) {
            state = 1;
            answer(new ConnectingErrorDialog(this));
            return;
        }
        AuthInfo[] rows;
        String player;
        try {
            if (status != 200 || lines.isEmpty()) {
                throw new IllegalArgumentException("reply " + status);
            }
            player = String.valueOf(Integer.parseInt((String) lines.get(0)));
            rows = new AuthInfo[lines.size() - 1];
            for (int i = 0; i < rows.length; i++) {
                String[] fields = ((String) lines.get(i + 1)).split("\t");
                rows[i] = new AuthInfo(this);
                rows[i].rank = String.valueOf(Integer.parseInt(fields[0]));
                rows[i].name = fields[1];
                rows[i].score = fields[2];
                rows[i].nation = fields[3];
            }
        } catch (RuntimeException ex) {
            state = 1;
            answer(new ServerErrorDialog(this));
            return;
        }
        rank = player;
        lastRows = rows;
        if (mode == 0) {
            // the registered name and score: the ranking button shows, and a later run must reach it
            byte[] bytes = name.getBytes();
            Arrays.fill(GameView.saveData.name, (byte) 0);
            System.arraycopy(bytes, 0, GameView.saveData.name, 0, Math.min(bytes.length, 0x80));
            GameView.saveData.winLimit = score;
            GameView.saveGame();
        } else {
            topRows = rows;
            lastFetchTime = System.currentTimeMillis();
        }
        answer(null);
        finish(0);
    }
}
