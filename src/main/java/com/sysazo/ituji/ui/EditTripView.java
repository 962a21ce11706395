/*
 * Edits the title, description, category and cover of a stored trip. onCreate loads the trip and
 * its moment pictures from DBHelper using the "tripid" extra. It copies the stored cover and mode
 * into the static Configs.tripicon and Configs.mode, then draws the cover. ChooseCoverView and
 * ModeView are opened from the cover and its change icon, and onResume redraws the cover from
 * Configs.tripicon each time the screen returns. The category grid is driven by the index p, and
 * saving writes a Trip built from the fields and Configs through updateOneTripCoverData by row id,
 * then clears Configs.tripicon.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.TimeUtil;

public class EditTripView extends Activity {
    private ImageView cover_view, changecover;
    private GridView typeList;
    private Button save, goback;
    private EditText title, des;
    private DBHelper db;
    /**
     * Moment pictures of this trip; their count decides whether the cover picker opens.
     */
    private Moment[] moments;

    private String tripid;
    /**
     * Result of queryOneTripData; only element 0 is read.
     */
    private Trip[] trip;
    /**
     * Selected category index into catalogs and catastr, 0 to 4; parsed from the stored catalog
     * string and saved back as its decimal text.
     */
    private int p = 0;
    /**
     * Row id of the trip, the key passed to updateOneTripCoverData when saving.
     */
    private int id = 0;
    private final int[] catalogs = new int[]{
            R.drawable.tags_1,
            R.drawable.tags_2,
            R.drawable.tags_3,
            R.drawable.tags_4,
            R.drawable.tags_5,
    };
    private final int[] catastr = new int[]{
            R.string.triptype1,
            R.string.triptype2,
            R.string.triptype3,
            R.string.triptype4,
            R.string.triptype5

    };
    /**
     * Mood cover drawables indexed 0 to 9, so a single-digit cover suffix selects one directly.
     */
    private final int[] mood = new int[]{
            R.drawable.feeling_0_big,
            R.drawable.feeling_1_big,
            R.drawable.feeling_2_big,
            R.drawable.feeling_3_big,
            R.drawable.feeling_4_big,
            R.drawable.feeling_5_big,
            R.drawable.feeling_6_big,
            R.drawable.feeling_7_big,
            R.drawable.feeling_8_big,
            R.drawable.feeling_9_big,
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.edittrip);

        db = new DBHelper(this);
        db.getInstance();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            tripid = extras.getString("tripid");
            trip = db.queryOneTripData(tripid);
            moments = db.queryAllMomentPicData(tripid);
            // Relies on the query having found the trip: element 0 supplies the row id used when
            // saving.
            id = trip[0].id;
        }

        typeList = (GridView) this.findViewById(R.id.imglist);
        save = (Button) this.findViewById(R.id.ok);
        goback = (Button) this.findViewById(R.id.goback);
        cover_view = (ImageView) this.findViewById(R.id.tripcover);
        title = (EditText) this.findViewById(R.id.triptitle);
        des = (EditText) this.findViewById(R.id.tripdes);
        des.addTextChangedListener(mTextWatcher);
        changecover = (ImageView) this.findViewById(R.id.changcover);
        if (trip != null) {
            if (trip[0].s_DefaultImage != null && !trip[0].s_DefaultImage.equals("")) {
                // A stored non-empty cover overrides Configs.tripicon. Otherwise it is cleared so
                // no cover from another trip is shown.
                Configs.tripicon = trip[0].s_DefaultImage;
            } else {
                Configs.tripicon = null;
            }
            title.setText(trip[0].title);
            // Stored mode is 1-based and Configs.mode 0-based, so a stored 3 becomes 2 here and
            // saving writes 2 + 1 = 3. A stored value of 0 or less leaves Configs.mode as it was.
            if (trip[0].mode > 0) {
                // Saved as is unless ModeView changes it.
                Configs.mode = trip[0].mode - 1;
            }
            if (trip[0].catalog != null && !trip[0].catalog.equals("")) {
                // A catalog of "3" selects the fourth grid item; parseInt throws on a non-numeric
                // catalog.
                p = Integer.parseInt(trip[0].catalog);
            }
            if (trip[0].describe != null && !trip[0].describe.equals("")) {
                des.setText(trip[0].describe);
                // Places the caret after the loaded text.
                des.setSelection(des.getText().length());
            }
        }


        if (Configs.tripicon != null) {
            // tpath is the text after the last slash: "dir/img.jpg" gives "img.jpg" and "mood/4"
            // gives "4". A suffix of two or more characters marks a photo path; otherwise it is
            // read as a mood index.
            String tpath = Configs.tripicon.substring(Configs.tripicon.lastIndexOf("/") + 1, Configs.tripicon.length());
            if (tpath.length() > 1) {
                cover_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String img = Configs.tripicon;
                // The photo is put into the BitmapManager cache only if absent; if getBitmap still
                // returns null, the change icon is hidden.
                if (!BitmapManager.getInstance().isAvailable(img)) {
                    BitmapManager.getInstance().putBitmap(img, 2);
                }
                Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
                if (bitmaps != null) {
                    cover_view.setImageBitmap(bitmaps);
                    changecover.setVisibility(View.VISIBLE);
                    cover_view.setPadding(5, 5, 5, 5);
                } else {
                    changecover.setVisibility(View.GONE);
                }
            } else {
                // With "mood/4", moodIndex is 4 and feeling_4_big is shown centered without
                // cropping.
                int moodIndex = Integer.parseInt(tpath);
                cover_view.setScaleType(ImageView.ScaleType.CENTER);
                cover_view.setImageResource(mood[moodIndex]);
                cover_view.setPadding(0, 5, 0, 5);
                changecover.setVisibility(View.VISIBLE);
            }

        }
        typeList.setAdapter(adapter);
        typeList.setOnItemClickListener(typeListener);
        cover_view.setOnClickListener(coverListener);
        changecover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens ModeView for the same trip; Configs is read again in onResume and when
                // saving.
                startActivity(new Intent(EditTripView.this, ModeView.class).putExtra("tripid", tripid));
            }
        });

        save.setOnClickListener(saveListener);
        goback.setOnClickListener(gobackListener);


    }


    /**
     * Moves the caret to the end of des after each change, so the caret always sits after the last
     * character.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            int selection = des.getText().length();
            des.setSelection(selection);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int selection = des.getText().length();
            des.setSelection(selection);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Repeats the cover drawing from onCreate so that a cover written to Configs.tripicon
        // while another screen was on top appears on return. It also runs right after onCreate,
        // drawing the same cover twice.
        if (Configs.tripicon != null) {
            String tpath = Configs.tripicon.substring(Configs.tripicon.lastIndexOf("/") + 1, Configs.tripicon.length());
            if (tpath.length() > 1) {
                cover_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String img = Configs.tripicon;
                if (!BitmapManager.getInstance().isAvailable(img)) {
                    BitmapManager.getInstance().putBitmap(img, 2);
                }
                Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
                if (bitmaps != null) {
                    cover_view.setImageBitmap(bitmaps);
                    changecover.setVisibility(View.VISIBLE);
                    cover_view.setPadding(5, 5, 5, 5);
                } else {
                    changecover.setVisibility(View.GONE);
                }
            } else {
                int moodIndex = Integer.parseInt(tpath);
                cover_view.setScaleType(ImageView.ScaleType.CENTER);
                cover_view.setImageResource(mood[moodIndex]);
                cover_view.setPadding(0, 5, 0, 5);
                changecover.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener gobackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty title blocks saving; the description may be empty.
            if (title.getText().toString() == null || title.getText().toString().equals("")) {
                Toast.makeText(EditTripView.this, R.string.inputtriptitle, Toast.LENGTH_SHORT).show();
            } else {
                Trip temptrip = new Trip();
                // When no cover is set, s_DefaultImage keeps the value a new Trip starts with.
                if (Configs.tripicon != null) {
                    temptrip.s_DefaultImage = Configs.tripicon;
                }
                temptrip.title = title.getText().toString();
                temptrip.catalog = p + "";
                temptrip.modifytime = TimeUtil.gettime();
                temptrip.mode = Configs.mode + 1;
                temptrip.describe = des.getText().toString();
                // The update is keyed by id; temptrip carries the title, category, description,
                // mode, modify time and, if set, the cover.
                db.updateOneTripCoverData(id, temptrip);
                // Cleared after saving so the next screen that reads Configs.tripicon starts
                // without this trip's cover.
                Configs.tripicon = null;
                finish();
            }
        }
    };

    private View.OnClickListener coverListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The picker opens only when the trip has at least two moment pictures; none or one
            // shows nophoto.
            if (moments != null && moments.length > 1) {
                Intent intent = new Intent(EditTripView.this, ChooseCoverView.class);
                Bundle bb = new Bundle();
                bb.putString("tripid", tripid);
                intent.putExtras(bb);
                startActivity(intent);
            } else {
                Toast.makeText(EditTripView.this, R.string.nophoto, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return catastr.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Rows are inflated only when no recycled view is passed in.
                view = getLayoutInflater().inflate(R.layout.typeitem, null);
            }
            ImageView image = (ImageView) view.findViewById(R.id.markimg);
            ImageView vip_view = (ImageView) view.findViewById(R.id.vip_view);
            // Only the row at p shows the vip_view marker.
            if (p == position) {
                vip_view.setVisibility(View.VISIBLE);
            } else {
                vip_view.setVisibility(View.GONE);
            }
            TextView text = (TextView) view.findViewById(R.id.markname);
            image.setImageResource(catalogs[position]);
            text.setText(getResources().getString(catastr[position]));
            text.setTextSize(12);
            text.setTextColor(Color.parseColor("#746F67"));
            return view;
        }

    };

    private AdapterView.OnItemClickListener typeListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            p = position;
            // Setting the adapter again rebuilds every row, so the marker moves to the new p.
            typeList.setAdapter(adapter);
        }
    };
}
