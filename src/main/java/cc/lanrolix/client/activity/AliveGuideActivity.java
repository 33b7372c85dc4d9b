/*
 * Sets up a toolbar, a two-item list and a WaveView. Each list item opens a system settings screen
 * chosen by its position. The wave animation runs only between onResume and onPause. WaveView owns
 * the ripple list: its onDraw ages, fades and drops ripples, and keeps redrawing while any remain.
 */
package cc.lanrolix.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.change.GuideButtonClickListener;
import app.change.WaveRunnable;

import cc.lanrolix.client.R;
import cc.lanrolix.client.toolbar.ToolbarStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The keep-alive guide: the device settings that keep the app running in the background (battery
 * optimisation, the app's own settings page), each with a button that opens it, under a waving
 * ripple.
 */
public class AliveGuideActivity extends BaseActivity2 {
    WaveView waveView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.alive_guide_title), view -> finish());
        setContentView(R.layout.activity_alive_guide);
        waveView = findViewById(R.id.wave_view);
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new GuideAdapter(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on resume and stopped on pause, so no new ripples are posted while the screen is
        // hidden.
        waveView.start();
    }

    @Override
    protected void onPause() {
        waveView.stop();
        super.onPause();
    }

    public static final class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.ItemHolder> {
        private final AliveGuideActivity activity;
        /**
         * This order is tied to onItemClick: position 0 opens battery optimisation, and every
         * other position opens the app's details page.
         */
        private final int[] titles = {R.string.alive_guide_battery, R.string.alive_guide_app};

        GuideAdapter(AliveGuideActivity activity) {
            this.activity = activity;
        }

        /** Opens the settings page of the item at this position. */
        public void onItemClick(View view, int position) {
            // Uri.fromParts builds a package: URI naming this app, which tells the details
            // settings screen which app to show.
            Intent intent = position == 0
                    ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alive_guide, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // Holders are reused across positions, so the position is rewritten on every bind. The
            // click listener gets the holder, and through it both the adapter and this position.
            holder.position = position;
            holder.titleView.setText(titles[position]);
            holder.button.setOnClickListener(new GuideButtonClickListener(holder));
        }

        public static final class ItemHolder extends RecyclerView.ViewHolder {
            public final GuideAdapter adapter;
            public int position;
            final TextView titleView;
            final Button button;

            ItemHolder(GuideAdapter adapter, View itemView) {
                super(itemView);
                this.adapter = adapter;
                titleView = itemView.findViewById(android.R.id.text1);
                button = itemView.findViewById(android.R.id.button1);
            }
        }
    }

    /** Rings that grow and fade from the centre, a new one each interval while running (WaveRunnable). */
    public static final class WaveView extends View {
        public boolean running;
        public long lastCreateTime;
        public final long interval = 1000;
        public final List<Ripple> ripples = new ArrayList<>();
        private final WaveRunnable runnable = new WaveRunnable(this);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public WaveView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.parseColor("#2857c5"));
        }

        public final class Ripple {
            /**
             * Stamped when the ripple object is created; onDraw measures the ripple's age from it.
             */
            final long createTime = System.currentTimeMillis();
        }

        void start() {
            // Keeps a second start call from posting the runnable twice.
            if (running) return;
            running = true;
            post(runnable);
        }

        void stop() {
            running = false;
            // Only the runnable is cancelled. Ripples already on screen keep fading until they
            // expire, because onDraw keeps redrawing while the list is not empty.
            removeCallbacks(runnable);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // life is 3000 ms and max is half the shorter side, so a ripple ends touching the
            // view's shorter edges.
            long now = System.currentTimeMillis(), life = 3 * interval;
            float max = Math.min(getWidth(), getHeight()) / 2f;
            for (Iterator<Ripple> i = ripples.iterator(); i.hasNext(); ) {
                // age runs from 0 to 1 over the ripple's life; a ripple 1500 ms old has age 0.5.
                float age = (now - i.next().createTime) / (float) life;
                if (age >= 1) {
                    // Removing through the iterator allows expired ripples to be dropped during
                    // the loop without a ConcurrentModificationException.
                    i.remove();
                    continue;
                }
                // setAlpha changes only the alpha of the colour set in the constructor. Age 0.5
                // gives alpha 127 and a radius of half max.
                paint.setAlpha((int) (255 * (1 - age)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * age, paint);
            }
            // Redraws about 60 times a second while ripples remain; an empty list lets drawing
            // stop.
            if (!ripples.isEmpty()) postInvalidateDelayed(16);
        }
    }
}
