/*
 * Plays one radio stream with ExoPlayer and keeps a now-playing display and an ongoing
 * notification in step with a JSON endpoint polled every five seconds. The first response handled
 * by LoadConteudo fixes the stream URL and the link fields for the site, social page, chat and
 * video buttons. The play button builds the player in GeraPlayer, starts the poll in TimerInfo and
 * posts the notification. Each poll runs getJSON again, and while PlayerStatus is 1 LoadConteudo
 * refreshes the texts, the artwork and the notification. ReleasePlayer stops the player, the timer
 * and the notification and sets PlayerStatus back to 0. One 0 to 10 volume level is shared by the
 * seek bar, the step buttons, the mute toggle and the player.
 */
package br.alnotix.tropicalfm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player extends AppCompatActivity {

    public String CHANNEL_ID;
    public int NOTIF_ID;
    /**
     * Null whenever no player exists: GeraPlayer builds one only while this is null, and
     * ReleasePlayer sets it back to null.
     */
    public SimpleExoPlayer mPlayer;
    /**
     * Playback position saved by ReleasePlayer just before release. GeraPlayer seeks to it when it
     * is nonzero.
     */
    public long mCurrentMillis;
    /**
     * 0 is stopped and 1 is started, which includes loading. The play button sets it to 1, and
     * both the stop path and ReleasePlayer set it to 0. The volume controls and the display
     * updates in LoadConteudo act only when it is 1.
     */
    public int PlayerStatus = 0;
    public PlayerView mPlayerView;
    public View LoaderPlayer;
    public NotificationManager mNotificationManager;
    public Notification mNotification;
    public RemoteViews mRemoteViews;
    public ImageView Live_Imagem, ImagemStatus;
    public TextView TXTArtista, TXTMusica;
    /**
     * Texts last shown for artist and song, with the station name and slogan used in place of
     * empty values. LoadConteudo cuts them to the character limit before the notification is
     * posted.
     */
    public String Artistant, Musicant;
    /**
     * Stays null until the first parsed response. LoadConteudo uses that null as its first-load
     * test, and the play button fetches again while it is still null.
     */
    public String URL_PLAYER = null;
    public String ArtistaLive = null;
    public String MusicaLive = null;
    /**
     * Image value last applied to the logo view. LoadConteudo compares the new value with it to
     * skip reloading the same picture. It is set to "undefined" on the first load and to "null" by
     * ReleasePlayer.
     */
    public String ImagemLive = null;
    public SeekBar VolumeBarra;
    public ImageButton VolumeMute, PlayStopBT;
    public int Mudo = 0;
    /**
     * Volume level on a 0 to 10 scale, starting at 8, which is 0.8 on the player.
     */
    public int VolumeStatus = 8;
    /**
     * Used with contagem_exit to build the press-back-twice-to-exit window. Only the Task ticks
     * clear it, so without a running timer it stays set once armed.
     */
    public int exitapp = 0;
    public int contagem_exit = 0;
    public NotificationCompat.Builder mBuilder;

    /**
     * The string "null" means nothing has been posted yet. Otherwise it holds the uppercase
     * "ARTIST - SONG" last sent to the notification.
     */
    public String DadosNotificacao = "null";

    /**
     * These four hold the string "null" until the JSON fills them. The button handlers test for
     * that text ignoring case, so a server value of "null" also counts as absent.
     */
    public String URL_FACE = "null";
    public String URL_SITE = "null";
    public String URL_WHATS = "null";
    public String URL_HLS = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Both notification ids come from the app_id resource. app_id has to be a decimal integer,
        // or parseInt throws and onCreate fails.
        CHANNEL_ID = getResources().getString(R.string.app_id) + "_app_1";
        NOTIF_ID = Integer.parseInt(getResources().getString(R.string.app_id));

        mPlayerView = (PlayerView) findViewById(R.id.player);
        PlayStopBT = (ImageButton) findViewById(R.id.bt_play_stop);
        LoaderPlayer = (ImageView) findViewById(R.id.loader_player);
        TXTArtista = (TextView) findViewById(R.id.txt_titulo);
        TXTMusica = (TextView) findViewById(R.id.txt_descricao);
        Live_Imagem = (ImageView) findViewById(R.id.logo_radio);
        ImagemStatus = (ImageView) findViewById(R.id.image);
        VolumeMute = (ImageButton) findViewById(R.id.bt_volume);
        VolumeBarra = (SeekBar) findViewById(R.id.barra_volume);

        //CARREGA DADOS PADROES
        TXTArtista.setText(getString(R.string.radio_nome).toUpperCase());
        TXTMusica.setText(getString(R.string.radio_slogan).toUpperCase());

        //FORMATO DA IMAGEM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clips the logo image to the outline of its view. This call exists only from API 21
            // on.
            Live_Imagem.setClipToOutline(true);
        }

        //VERIFICA REDE E CARREGA DADOS
        if (verificaConexao()) {
            // Starts the first config fetch. The response reaches LoadConteudo on the UI thread
            // and fills URL_PLAYER and the link fields.
            getJSON("https://radio-api.example/clientes/api/app-android-api.php?id=" + getString(R.string.app_id));
        } else {
            // Nothing retries here when offline. A later tap on the play button runs the network
            // check and the fetch again.
            Toast.makeText(this, "Erro de Rede!\nSem conexão com a internet...", Toast.LENGTH_LONG).show();
        }

        //PLAYER BUTTON
        PlayStopBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (verificaConexao()) {
                        // A null URL_PLAYER means no response has been parsed yet, so the else
                        // branch asks for one instead of starting playback.
                        if (URL_PLAYER != null) {

                            //TOCA
                            if (PlayerStatus == 0) {
                                // The loader stays visible until the player listener reports
                                // STATE_READY, which then shows the stop icon.
                                PlayStopBT.setVisibility(View.GONE);
                                LoaderPlayer.setVisibility(View.VISIBLE);
                                GeraPlayer(URL_PLAYER);
                                TimerInfo();
                                PlayerStatus = 1;
                                // Posts the notification at once with the station name and slogan.
                                // The poll replaces this text once song data arrives.
                                notificacao(getResources().getString(R.string.radio_nome).toUpperCase(), getResources().getString(R.string.radio_slogan).toUpperCase());

                                //PARA
                            } else {
                                PlayerStatus = 0;
                                // Cancels only the current task. ReleasePlayer below also cancels
                                // the Timer and resets PlayerStatus and DadosNotificacao.
                                AtualizaInfos.cancel();
                                PlayStopBT.setVisibility(View.VISIBLE);
                                PlayStopBT.setBackgroundResource(R.drawable.btn_play);
                                ReleasePlayer();
                                TXTArtista.setText(getString(R.string.radio_nome).toUpperCase());
                                TXTMusica.setText(getString(R.string.radio_slogan).toUpperCase());

                                // Clearing the last posted text makes the next start post song
                                // data even when it has not changed.
                                DadosNotificacao = "null";

                            }

                        } else {
                            Toast.makeText(Player.this, "Carregando dados...", Toast.LENGTH_SHORT).show();
                            getJSON("https://radio-api.example/clientes/api/app-android-api.php?id=" + getString(R.string.app_id));
                        }

                    } else {
                        Toast.makeText(Player.this, "Erro de Rede!\nSem conexão com a internet...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure in the click path is printed and shown to the user as a short
                    // toast with the exception message.
                    e.printStackTrace();
                    Toast.makeText(Player.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //SEEK BAR - LISTENER
        VolumeBarra.setOnSeekBarChangeListener(new ProgressVolume());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PlayerStatus == 1) mNotificationManager.cancelAll();

        try {
            // mNotificationManager is set only by notificacao, so it is still null if nothing was
            // ever posted. The catch absorbs that case.
            mNotificationManager.cancelAll();
        } catch (Exception e) {
        }

        ReleasePlayer();
        finish();
        // Ends the whole process after the activity is destroyed, not just this screen.
        System.exit(0);

    }

    @Override
    public void onBackPressed() {
        // The first press arms exitapp and the second press leaves. Task ticks disarm the flag
        // after a few polls.
        if (exitapp == 1) {
            ReleasePlayer();
            finish();
        } else {
            Toast.makeText(this, "Pressione voltar novamente para sair...", Toast.LENGTH_LONG).show();
            exitapp = 1;
        }
    }

    //TIMER
    public Task AtualizaInfos;
    public Timer timer;

    public void TimerInfo() {
        timer = new Timer();
        AtualizaInfos = new Task();
        // The first run is immediate (delay 0), then one every 5000 ms. Each start makes a new
        // Timer and task, and ReleasePlayer cancels the Timer with its thread.
        timer.schedule(AtualizaInfos, 0, 5000);
    }

    /**
     * TimerTask.run executes on the Timer's own thread. runOnUiThread moves the fetch and the
     * field updates to the main thread, where getJSON's AsyncTask and the views are used.
     */
    class Task extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (verificaConexao()) {
                        getJSON("https://radio-api.example/clientes/api/app-android-api.php?id=" + getString(R.string.app_id));
                    }

                    // Trace once exitapp is armed: ticks with contagem_exit at 0, 1, 2 and 3 raise
                    // it to 4, and the fifth tick resets both fields to 0. At 5000 ms per tick the
                    // exit window lasts about 20 to 25 seconds.
                    if (exitapp == 1 && contagem_exit <= 3) {
                        contagem_exit = contagem_exit + 1;
                    } else {
                        exitapp = 0;
                        contagem_exit = 0;
                    }
                }
            });
        }
    }

    //BOTOES
    public void VolumeAction(View view) {
        if (PlayerStatus == 1) {
            // Mudo is the mute flag: 0 unmuted, 1 muted. Muting sets the player to 0 but keeps
            // VolumeStatus for the restore.
            if (Mudo == 0) {
                VolumeMute.setBackgroundResource(R.drawable.btn_mute);
                mPlayer.setVolume(0);
                Mudo = 1;
            } else {
                VolumeMute.setBackgroundResource(R.drawable.btn_unmute);

                // If the bar sits at 0, setting it to 1 runs ProgressVolume, which sets
                // VolumeStatus to 1. The next line then restores volume 0.1 instead of silence.
                if (VolumeBarra.getProgress() == 0) {
                    VolumeBarra.setProgress(1);
                }

                // The bar uses 0 to 10 and the player takes 0.0 to 1.0. Dividing by the float 10f
                // avoids integer division: VolumeStatus 8 gives 0.8, where 8 / 10 would give 0.
                mPlayer.setVolume(VolumeStatus / 10f);
                Mudo = 0;
            }
        }
    }

    /**
     * Changes only the bar. ProgressVolume then updates VolumeStatus and the player, for example 8
     * becomes 7 and the player gets 0.7.
     */
    public void DownVolumePlayer(View view) {
        if (PlayerStatus == 1) {
            if (VolumeStatus > 0) {
                VolumeBarra.setProgress(VolumeStatus - 1);
            }
        }
    }

    public void UpVolumePlayer(View view) {
        if (PlayerStatus == 1) {
            // Stops at 10, the top of the scale that the divisions by 10f map to 1.0.
            if (VolumeStatus < 10 && VolumeStatus >= 0) {
                VolumeBarra.setProgress(VolumeStatus + 1);
            }
        }
    }

    public void ShareBTN(View view) {
        // Opens a share chooser with plain text naming the station and a store link built from
        // this package name.
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Baixe agora mesmo o app da rádio " + getString(R.string.radio_nome) + " e ouça ao vivo!\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        txtIntent.setType("text/plain");
        startActivity(Intent.createChooser(txtIntent, "Compartilhar"));
    }

    public void OpenLive(View view) {

        if (URL_HLS.equalsIgnoreCase("null")) {
            Toast.makeText(getApplicationContext(), "Nenhum vídeo disponível no momento!", Toast.LENGTH_LONG).show();
        } else {
            // Stops the audio, which also cancels the notification and the poll, before the Video
            // activity opens with URL_HLS in the "url_hls" extra.
            ReleasePlayer();
            PlayStopBT.setVisibility(View.VISIBLE);
            PlayStopBT.setBackgroundResource(R.drawable.btn_play);
            LoaderPlayer.setVisibility(View.GONE);
            Intent intent = new Intent(Player.this, Video.class);
            intent.putExtra("url_hls", URL_HLS);
            startActivity(intent);
        }
    }

    public void OpenSite(View view) {

        if (URL_SITE.equalsIgnoreCase("null")) {
            Toast.makeText(getApplicationContext(), "Nenhuma página encontrada!", Toast.LENGTH_LONG).show();
        } else {
            // Hands the site address to whatever app handles ACTION_VIEW for it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SITE));
            startActivity(browserIntent);
        }

    }

    public void OpenFace(View view) {

        if (URL_FACE.equalsIgnoreCase("null")) {
            Toast.makeText(getApplicationContext(), "Nenhuma página encontrada!", Toast.LENGTH_LONG).show();
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACE));
            startActivity(browserIntent);
        }
    }

    public void OpenWhats(View view) {

        if (URL_WHATS.equalsIgnoreCase("null")) {
            Toast.makeText(getApplicationContext(), "Nenhum número cadastrado!", Toast.LENGTH_LONG).show();
        } else {
            String whatsapp_msg = "Olá, Gostaria de pedir uma música...";

            // Puts the stored number and a preset request message into a wa.me chat link, then
            // opens it with ACTION_VIEW.
            String url = "https://wa.me/" + URL_WHATS + "?text=" + whatsapp_msg;
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse(url));
            startActivity(whatsappIntent);
        }
    }


    //JSON-PARSER
    private void getJSON(String urlWebService) {

        // doInBackground runs on a worker thread. onPostExecute runs on the UI thread, so
        // LoadConteudo can touch views directly.
        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                try {
                    LoadConteudo(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    // Reads the whole body line by line and joins the lines with newlines. The
                    // trim then removes the final newline and any outer whitespace.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();

                    return sb.toString().trim();

                } catch (Exception e) {
                    // Any failure returns null. LoadConteudo then fails to parse it and its
                    // catch-all shows the error toast.
                    return null;
                }
            }
        }

        // Each call makes a new task, so every five-second tick sends one request.
        new GetJSON().execute();
    }

    //P/DADOS
    public void LoadConteudo(String json) throws JSONException {


        try {

            //PEGA INFORMAÇÕES
            JSONArray jsonArray = new JSONArray(json);

            // Every element is copied into these arrays, but only index 0 of each is read below.
            String[] artistas = new String[jsonArray.length()];
            String[] musicas = new String[jsonArray.length()];
            String[] imagens = new String[jsonArray.length()];
            String[] urls = new String[jsonArray.length()];
            String[] faces = new String[jsonArray.length()];
            String[] sites = new String[jsonArray.length()];
            String[] whats = new String[jsonArray.length()];
            String[] hls = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                artistas[i] = obj.getString("artista");
                musicas[i] = obj.getString("musica");
                imagens[i] = obj.getString("imagem");
                urls[i] = obj.getString("url");
                sites[i] = obj.getString("site");
                faces[i] = obj.getString("face");
                whats[i] = obj.getString("whats");
                hls[i] = obj.getString("hls");

            }

            //CARREGA O STREAMING
            if (URL_PLAYER == null) {
                ArtistaLive = artistas[0];
                MusicaLive = musicas[0];
                // Starting from "undefined" means a first playing poll whose image is also
                // "undefined" takes the same-image branch and leaves the logo as it is.
                ImagemLive = "undefined";
                URL_PLAYER = urls[0];
                URL_SITE = sites[0];
                URL_FACE = faces[0];
                URL_WHATS = whats[0];
                URL_HLS = hls[0];
            }

            //VERIFICA CONFIG
            if (PlayerStatus == 1) {

                //MESMA IMAGEM DA ANTERIOR
                if (imagens[0].equalsIgnoreCase(ImagemLive)) {
                    ArtistaLive = artistas[0];
                    MusicaLive = musicas[0];

                    if (ArtistaLive != null && !ArtistaLive.isEmpty()) {
                        TXTArtista.setText(ArtistaLive);
                        Artistant = ArtistaLive;
                    } else {
                        TXTArtista.setText(getString(R.string.radio_nome));
                        Artistant = getString(R.string.radio_nome);
                    }
                    if (MusicaLive != null && !MusicaLive.isEmpty()) {
                        TXTMusica.setText(MusicaLive);
                        Musicant = MusicaLive;
                    } else {
                        TXTMusica.setText(getString(R.string.radio_slogan));
                        Musicant = getString(R.string.radio_slogan);
                    }
                } else {

                    //SEM IMAGEM
                    if (imagens[0].equalsIgnoreCase("undefined")) {

                        ImagemLive = imagens[0];
                        Picasso.get().load(R.drawable.logo_app).into(Live_Imagem);
                        ArtistaLive = artistas[0];
                        MusicaLive = musicas[0];

                        if (ArtistaLive != null && !ArtistaLive.isEmpty()) {
                            TXTArtista.setText(ArtistaLive);
                            Artistant = ArtistaLive;
                        } else {
                            TXTArtista.setText(getString(R.string.radio_nome));
                            Artistant = getString(R.string.radio_nome);
                        }
                        if (MusicaLive != null && !MusicaLive.isEmpty()) {
                            TXTMusica.setText(MusicaLive);
                            Musicant = MusicaLive;
                        } else {
                            TXTMusica.setText(getString(R.string.radio_slogan));
                            Musicant = getString(R.string.radio_slogan);
                        }

                    } else {

                        //COM IMAGEM
                        ImagemLive = imagens[0];
                        // Any other image value is treated as a URI and loaded into the logo view.
                        Picasso.get().load(Uri.parse(ImagemLive)).into(Live_Imagem);
                        ArtistaLive = artistas[0];
                        MusicaLive = musicas[0];

                        if (ArtistaLive != null && !ArtistaLive.isEmpty()) {
                            TXTArtista.setText(ArtistaLive);
                            Artistant = ArtistaLive;
                        } else {
                            TXTArtista.setText(getString(R.string.radio_nome));
                            Artistant = getString(R.string.radio_nome);
                        }
                        if (MusicaLive != null && !MusicaLive.isEmpty()) {
                            TXTMusica.setText(MusicaLive);
                            Musicant = MusicaLive;
                        } else {
                            TXTMusica.setText(getString(R.string.radio_slogan));
                            Musicant = getString(R.string.radio_slogan);
                        }
                    }
                }


                // Example: artist "Ana" and song "Luz" give "ANA - LUZ". A later poll with the
                // same pair leaves the notification untouched.
                String DadosCOMP = Artistant.toUpperCase() + " - " + Musicant.toUpperCase();

                if (!DadosNotificacao.equalsIgnoreCase(DadosCOMP)) {

                    DadosNotificacao = Artistant.toUpperCase() + " - " + Musicant.toUpperCase();

                    //PEGA O LIMITE DE CARACTERES
                    Integer LimiarCaracteres = Integer.parseInt(getResources().getString(R.string.limite_caracters));

                    //VERIFICA O LIMITE DE TEXTOS
                    if (Artistant.length() > LimiarCaracteres) {
                        Artistant = Artistant.substring(0, LimiarCaracteres);
                    }

                    if (Musicant.length() > LimiarCaracteres) {
                        Musicant = Musicant.substring(0, LimiarCaracteres);
                    }

                    // notificacao builds new mRemoteViews and mNotification, so Picasso must
                    // target them afterwards. Picasso then puts the image into R.id.image and
                    // posts the notification again under NOTIF_ID.
                    notificacao(Artistant.toUpperCase(), Musicant.toUpperCase());
                    if (imagens[0].equalsIgnoreCase("undefined")) {
                        Picasso.get().load(R.drawable.logo_app).into(mRemoteViews, R.id.image, NOTIF_ID, mNotification);
                    } else {
                        Picasso.get().load(Uri.parse(ImagemLive)).into(mRemoteViews, R.id.image, NOTIF_ID, mNotification);
                    }
                }


            }

        } catch (Exception e) {
            // Catches bad JSON, missing keys, an empty array and a null body alike with one
            // generic toast.
            Toast.makeText(getApplicationContext(), "Erro ao obter dados!", Toast.LENGTH_SHORT).show();
        }
    }

    public void GeraPlayer(String Streaming) {
        // Keeps a single player: a second call while one exists does nothing.
        if (mPlayer != null) return;
        mPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector()).build();
        mPlayerView.setPlayer(mPlayer);

        // Carries the current level into the new player, for example 8 becomes 0.8.
        mPlayer.setVolume(VolumeStatus / 10f);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                Player.this, Util.getUserAgent(Player.this, "player"));

        // The URL is read as one continuous progressive stream rather than through a manifest.
        ProgressiveMediaSource mMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(Streaming));
        // After a stop, ReleasePlayer has saved a position and playback seeks to it. On a first
        // start mCurrentMillis is 0 and no seek happens.
        boolean haveStartPosition = mCurrentMillis != 0;
        mPlayer.prepare(mMediaSource, haveStartPosition, false);
        mPlayer.setPlayWhenReady(true);
        if (haveStartPosition) {
            mPlayer.seekTo(mCurrentMillis);
        }

        mPlayer.addListener(new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                // Each of these three callbacks shows the loader and hides the button while the
                // timeline, tracks or loading state change.
                LoaderPlayer.setVisibility(View.VISIBLE);
                PlayStopBT.setVisibility(View.GONE);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                LoaderPlayer.setVisibility(View.VISIBLE);
                PlayStopBT.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                LoaderPlayer.setVisibility(View.VISIBLE);
                PlayStopBT.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Playing and ready swaps the loader for the stop icon.
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    LoaderPlayer.setVisibility(View.GONE);
                    PlayStopBT.setBackgroundResource(R.drawable.btn_stop);
                    PlayStopBT.setVisibility(View.VISIBLE);
                } else if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    // A stream that ends releases the player, so PlayerStatus is 0 and the next
                    // tap starts over from the play icon.
                    ReleasePlayer();
                    PlayStopBT.setVisibility(View.VISIBLE);
                    PlayStopBT.setBackgroundResource(R.drawable.btn_play);
                    LoaderPlayer.setVisibility(View.GONE);
                } else if (playWhenReady) {
                    // Buffering or idle while playback is wanted keeps the loader showing.
                    PlayStopBT.setVisibility(View.GONE);
                    LoaderPlayer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A playback error follows the same reset as the end of the stream.
                ReleasePlayer();
                PlayStopBT.setVisibility(View.VISIBLE);
                PlayStopBT.setBackgroundResource(R.drawable.btn_play);
                LoaderPlayer.setVisibility(View.GONE);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    public void ReleasePlayer() {
        // Without a player it returns at once, so a second call does nothing.
        if (mPlayer == null) {
            return;
        }

        try {
            // The catch covers a manager that is still null because no notification was ever
            // posted.
            mNotificationManager.cancelAll();
        } catch (Exception e) {
        }

        Picasso.get().load(R.drawable.logo_app).into(Live_Imagem);
        // Reads the position before release, because the released player is dropped right after.
        mCurrentMillis = mPlayer.getCurrentPosition();
        mPlayer.release();
        mPlayer = null;
        // Every release ends playback: the poll stops, and the next start posts a fresh
        // notification.
        PlayerStatus = 0;
        timer.cancel();
        DadosNotificacao = "null";
        // A value no server image matches, so the next playing poll reloads the artwork.
        ImagemLive = "null";
    }

    public boolean verificaConexao() {
        ConnectivityManager conexao = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no default network. The network must also be available
        // and connected.
        return (conexao.getActiveNetworkInfo() != null
                && conexao.getActiveNetworkInfo().isAvailable()
                && conexao.getActiveNetworkInfo().isConnected());
    }

    public void notificacao(String artista, String musica) {

        // The first call sets the manager field that ReleasePlayer and onDestroy later use to
        // cancel.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final Intent mNotificationIntent = new Intent(Player.this, Player.class);
        // CLEAR_TOP with SINGLE_TOP brings back the running Player instance instead of stacking a
        // new one.
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mContentIntent = PendingIntent.getActivity(Player.this, 0, mNotificationIntent, 0);

        // A fresh RemoteViews is built on each call, which is why LoadConteudo hands the new one
        // to Picasso.
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.status_bar);

        mRemoteViews.setTextViewText(R.id.title, "TOCANDO - " + getResources().getString(R.string.radio_nome).toUpperCase());
        // artista and musica become two lines under a fixed "TOCANDO - " title.
        mRemoteViews.setTextViewText(R.id.text, artista + "\n" + musica);

        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        String msg = "TOCANDO - " + getResources().getString(R.string.radio_nome).toUpperCase();

        // There are three paths. Below Honeycomb it uses the legacy constructor with
        // FLAG_NO_CLEAR. From O on it registers a low-importance channel with no lights or
        // vibration before posting. Between those it uses the builder without a channel. Every
        // path posts under NOTIF_ID, so each call replaces the previous notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mNotification = new Notification(R.drawable.ic_radio_alert, msg, System.currentTimeMillis());
            mNotification.contentView = mRemoteViews;
            mNotification.contentIntent = mContentIntent;
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(NOTIF_ID, mNotification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Ongoing and not auto-cancelled, so only the cancelAll calls in ReleasePlayer and
            // onDestroy remove it.
            mBuilder.setSmallIcon(R.drawable.ic_radio_alert)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(mContentIntent)
                    .setContent(mRemoteViews)
                    .setTicker(msg);

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), importance);
            notificationChannel.enableLights(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(false);

            mNotificationManager.createNotificationChannel(notificationChannel);
            mNotification = mBuilder.build();
            mNotificationManager.notify(NOTIF_ID, mNotification);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBuilder.setSmallIcon(R.drawable.ic_radio_alert)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(mContentIntent)
                    .setContent(mRemoteViews)
                    .setTicker(msg);
            mNotification = mBuilder.build();
            mNotificationManager.notify(NOTIF_ID, mNotification);
        }


    }

    public static class NotificationActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // If another activity already sits under this one in the task, it just closes. As task
            // root, it starts Splash in a new task and then closes.
            if (!isTaskRoot()) {
                finish();
            } else {
                Intent mainIntent = new Intent(getApplicationContext(), Splash.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                finish();
            }
        }
    }

    private class ProgressVolume implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (PlayerStatus == 1) {
                // While playing, the bar drives the player directly, for example progress 3 gives
                // volume 0.3.
                VolumeStatus = progress;
                mPlayer.setVolume(progress / 10f);

                // Keeps the mute icon and Mudo in step with the bar, so sliding to 0 counts as
                // muted.
                if (progress == 0) {
                    VolumeMute.setBackgroundResource(R.drawable.btn_mute);
                    Mudo = 1;
                } else {
                    VolumeMute.setBackgroundResource(R.drawable.btn_unmute);
                    Mudo = 0;
                }
            } else {
                // While stopped, the bar snaps back to VolumeStatus, so the level cannot change
                // without a player.
                seekBar.setProgress(VolumeStatus);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
