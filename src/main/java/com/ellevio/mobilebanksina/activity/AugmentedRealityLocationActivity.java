/*
 * Builds one label per branch, ATM and cashless point when the screen is created, and stores each
 * place's compass bearing from the user's stored location in a list that runs parallel to the
 * labels. Each resume restarts the ARCore session, the GL view and the rotation-vector listener,
 * in that order. On the GL thread every frame draws the camera picture into an external texture.
 * Once tracking and a compass reading are both available, the code fixes north and an origin in
 * ARCore's world a single time. From then on each tracked frame projects every bearing onto the
 * screen and posts the label positions to the main thread.
 */
package com.ellevio.mobilebanksina.activity;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ar.core.Camera;
import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.AtmBean;
import com.ellevio.mobilebanksina.model.BranchBean;
import com.ellevio.mobilebanksina.model.MapLocationsBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the branches and ATMs of the "locations" extra over the camera picture, each label in the
 * direction of the place from the user with its distance. ARCore tracks the phone and draws the
 * camera picture; the compass tells, once tracking starts, where north lies in ARCore's world.
 * BranchMapFragment opens this screen only where ARCore reports itself supported and installed;
 * if the session still cannot start here, the message says so and the screen closes.
 */
public final class AugmentedRealityLocationActivity extends SpeechInputActivity implements GLSurfaceView.Renderer, SensorEventListener {

    /**
     * Labels are placed this many metres from the user, whatever distance they show, so that
     * near and far places stay in view.
     */
    private static final float LABEL_DEPTH = 10f;

    /**
     * A full-screen quad in normalized device coordinates, as (x, y) pairs in triangle-strip
     * order: bottom-left, top-left, bottom-right, top-right. It is also the input of
     * transformCoordinates2d.
     */
    private static final float[] QUAD_COORDS = {-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f};

    /**
     * Positions are already in device coordinates, so they pass through unchanged and only the
     * texture coordinate is forwarded.
     */
    private static final String VERTEX_SHADER = "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoord;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_Position;\n"
            + "  v_TexCoord = a_TexCoord;\n"
            + "}\n";

    /**
     * ARCore writes the camera image into an external OES texture, which only a samplerExternalOES
     * can read; the extension line has to come first in the source.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 v_TexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, v_TexCoord);\n"
            + "}\n";

    private GLSurfaceView surfaceView;
    private SensorManager sensorManager;
    /**
     * Stays null until onResume creates it and becomes null again in onDestroy; the GL callbacks
     * check it because they can run on a screen whose session failed.
     */
    private Session session;

    /**
     * labels and bearings are filled together in addLabel, so index i of each list belongs to the
     * same place.
     */
    private final List<SinaTextView> labels = new ArrayList<>();
    private final List<Float> bearings = new ArrayList<>();

    /**
     * Created on the GL thread in onSurfaceCreated and handed to the session before every update.
     */
    private int cameraTexture;
    private int program;
    /**
     * Surface size in pixels, used to turn projected device coordinates into label positions.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * GL reads vertex data straight from these buffers, so they are direct and in native byte
     * order; quadTexCoords is filled in onDrawFrame whenever the display geometry changes.
     */
    private final FloatBuffer quadCoords = newFloatBuffer(QUAD_COORDS.length);
    private final FloatBuffer quadTexCoords = newFloatBuffer(QUAD_COORDS.length);
    private final float[] texCoords = new float[QUAD_COORDS.length];

    /**
     * Compass heading of the camera's direction in degrees, NaN until the sensor reports.
     */
    private volatile float azimuth = Float.NaN;
    /**
     * Heading of north in ARCore's world (radians from -Z toward +X), and the user's position
     * there, both fixed at the first tracked frame.
     */
    private float northHeading = Float.NaN;
    /**
     * Labels are placed around this fixed point rather than the current camera position, so they
     * stay put in the world as the user moves.
     */
    private float[] origin;

    /**
     * Four bytes per float, so the eight quad coordinates need 32 bytes.
     */
    private static FloatBuffer newFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_augmented_reality_location);
        surfaceView = (GLSurfaceView) findViewById(R.id.surfaceview);
        // The EGL context is kept across pauses, so the texture and program made in
        // onSurfaceCreated are not rebuilt on every resume.
        surfaceView.setPreserveEGLContextOnPause(true);
        surfaceView.setEGLContextClientVersion(2);
        // RGBA at 8 bits per channel, a 16-bit depth buffer and no stencil buffer.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.setRenderer(this);
        // Continuous rendering runs session.update every frame, which lets the labels follow the
        // camera.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The buffer is rewound after the put; otherwise GL would start reading at its end.
        quadCoords.put(QUAD_COORDS).position(0);

        // BranchMapFragment opens this screen only with a known location.
        Location user = HamrahBankSinaApplication.getInstance().location;
        FrameLayout labelLayout = (FrameLayout) findViewById(R.id.labels);
        // The branch, ATM and cashless lists may each be null and are then skipped.
        MapLocationsBean locations = getIntent().getParcelableExtra("locations");
        if (locations.getBranchBeans() != null) {
            for (BranchBean branch : locations.getBranchBeans()) {
                addLabel(labelLayout, user, branch.getName(), branch.getLatitude(), branch.getLongitude());
            }
        }
        // ATMs and cashless points are labelled the same way, ATMs first.
        List<AtmBean> atms = new ArrayList<>();
        if (locations.getAtmBeans() != null) {
            atms.addAll(locations.getAtmBeans());
        }
        if (locations.getCashlessBeans() != null) {
            atms.addAll(locations.getCashlessBeans());
        }
        for (AtmBean atm : atms) {
            addLabel(labelLayout, user, atm.getName(), atm.getLatitude(), atm.getLongitude());
        }
    }

    private void addLabel(FrameLayout labelLayout, Location user, String name, double latitude, double longitude) {
        Location place = new Location("");
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        SinaTextView label = new SinaTextView(this);
        // The distance is rounded to whole metres, so 1234.6 m shows as 1235 with the metre word.
        label.setText(name + "\n" + Math.round(user.distanceTo(place)) + " متر");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x99000000);
        label.setPadding(12, 8, 12, 8);
        // INVISIBLE rather than GONE keeps the label laid out, so placeLabels can read its width
        // and height to centre it before showing it.
        label.setVisibility(View.INVISIBLE);
        labelLayout.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        labels.add(label);
        // Location.bearingTo gives degrees east of true north, in the range -180 to 180.
        bearings.add(user.bearingTo(place));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is created once and reused on later resumes; if ARCore is unavailable, the
        // screen closes and returns before anything below runs with a null session.
        if (session == null) {
            try {
                session = new Session(this);
            } catch (UnavailableException e) {
                AppUtils.logException(e);
                AppUtils.showMessageRes(this, R.string.arCoreNotSupportedOnTheDevice, Toast.LENGTH_LONG);
                finish();
                return;
            }
        }
        try {
            // Resuming fails when the camera cannot be opened; the screen then closes without
            // starting the GL view or the sensor.
            session.resume();
        } catch (CameraNotAvailableException e) {
            AppUtils.logException(e);
            AppUtils.showMessageRes(this, R.string.arCoreUnknownError, Toast.LENGTH_LONG);
            finish();
            return;
        }
        // The GL view and the sensor start only after the session has resumed.
        surfaceView.onResume();
        // Rotation-vector readings arrive at UI rate in onSensorChanged.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // When session creation failed, the GL view was never resumed, so nothing is paused. The
        // render thread pauses first so that onDrawFrame does not call update on a paused session.
        if (session != null) {
            surfaceView.onPause();
            session.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (session != null) {
            // Closing releases ARCore's camera and resources; setting the field to null keeps the
            // GL callbacks from using the closed session.
            session.close();
            session = null;
        }
        super.onDestroy();
    }

    /**
     * The phone is held upright, so the heading is taken for the camera's axis, not the top edge.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] remapped = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
        SensorManager.getOrientation(remapped, orientation);
        // getOrientation gives the azimuth in radians from -π to π, so the stored value runs from
        // -180 to 180 degrees; it is written on the sensor thread and read on the GL thread.
        azimuth = (float) Math.toDegrees(orientation[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Opaque black is what shows before the first camera picture arrives.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        int[] textures = new int[1];
        // External textures take no mipmaps, so only clamping and linear filtering are set.
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // The program is built once per GL context and used by drawCameraPicture on every frame.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The size is kept for placeLabels. setDisplayGeometry tells ARCore the rotation and size,
        // so the camera picture and the projection match the screen.
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // The surface can come up on a screen that is closing because the session failed.
        if (session != null)
            session.setDisplayGeometry(getWindowManager().getDefaultDisplay().getRotation(), width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (session == null) {
            return;
        }
        // The texture name is set before update, because update writes the camera image into it.
        session.setCameraTextureName(cameraTexture);
        try {
            Frame frame = session.update();
            // Nothing is drawn until the camera has given its first picture.
            if (frame.getTimestamp() == 0) {
                return;
            }
            // Each quad corner is mapped to camera texture coordinates, taking rotation and crop
            // into account; this only has to be done again when the rotation or the size changes.
            if (frame.hasDisplayGeometryChanged()) {
                frame.transformCoordinates2d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, QUAD_COORDS,
                        Coordinates2d.TEXTURE_NORMALIZED, texCoords);
                quadTexCoords.put(texCoords).position(0);
            }
            // The camera picture is drawn even while tracking is lost, so the user keeps seeing
            // the camera.
            drawCameraPicture();

            Camera camera = frame.getCamera();
            // While not tracking, the labels keep their last positions and visibility.
            if (camera.getTrackingState() != TrackingState.TRACKING) {
                return;
            }
            if (Float.isNaN(northHeading)) {
                if (Float.isNaN(azimuth)) {
                    return;
                }
                // The camera looks along its -Z axis.
                float[] zAxis = camera.getDisplayOrientedPose().getZAxis();
                // atan2(-z[0], z[2]) is the camera's heading in the world, measured from -Z toward
                // +X; subtracting the compass azimuth leaves north's heading. Example: if the
                // camera looks along -Z (zAxis 0,0,1) and the compass reads 90°, northHeading is
                // -π/2, and a place at bearing 90° then lies along -Z, straight ahead.
                northHeading = (float) (Math.atan2(-zAxis[0], zAxis[2]) - Math.toRadians(azimuth));
                origin = camera.getPose().getTranslation();
            }
            placeLabels(camera);
        } catch (CameraNotAvailableException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Depth testing is off, so the full-screen quad never hides or is hidden by depth.
     */
    private void drawCameraPicture() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        // Attribute locations are looked up on every draw, from the program linked in
        // onSurfaceCreated.
        int position = GLES20.glGetAttribLocation(program, "a_Position");
        int texCoord = GLES20.glGetAttribLocation(program, "a_TexCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quadCoords);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Projects each place, LABEL_DEPTH metres away at its bearing, onto the screen, and moves its
     * label there on the main thread. Places behind the camera or off the screen are hidden.
     */
    private void placeLabels(Camera camera) {
        float[] view = new float[16];
        float[] projection = new float[16];
        float[] viewProjection = new float[16];
        camera.getViewMatrix(view, 0);
        // Near 0.1 m and far 100 m; the labels at LABEL_DEPTH lie inside that range.
        camera.getProjectionMatrix(projection, 0, 0.1f, 100f);
        // projection × view, so each point goes through the view transform first.
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);

        // Fresh arrays every frame, so the posted Runnable reads this frame's values and the next
        // frame cannot overwrite them.
        final float[] xs = new float[labels.size()];
        final float[] ys = new float[labels.size()];
        final boolean[] shown = new boolean[labels.size()];
        float[] clip = new float[4];
        for (int i = 0; i < labels.size(); i++) {
            // Example: with northHeading 0 and a bearing of 90°, heading is π/2 and the point lies
            // 10 m along +X from the origin.
            double heading = northHeading + Math.toRadians(bearings.get(i));
            // The point sits at the origin's height: sin(heading) along +X and -cos(heading) along
            // Z, so heading 0 gives origin + (0, 0, -10).
            float[] point = {origin[0] + (float) Math.sin(heading) * LABEL_DEPTH, origin[1],
                    origin[2] - (float) Math.cos(heading) * LABEL_DEPTH, 1f};
            Matrix.multiplyMV(clip, 0, viewProjection, 0, point, 0);
            // The perspective divide gives device coordinates, on screen when both lie in -1..1.
            float x = clip[0] / clip[3];
            float y = clip[1] / clip[3];
            // A point behind the camera has w ≤ 0, and its divided coordinates would otherwise
            // fall mirrored onto the screen.
            shown[i] = clip[3] > 0 && Math.abs(x) <= 1 && Math.abs(y) <= 1;
            // Device coordinates become pixels with y flipped, because view y grows downward: x =
            // 0 maps to the centre and y = 1 to the top edge.
            xs[i] = (x + 1) / 2 * surfaceWidth;
            ys[i] = (1 - y) / 2 * surfaceHeight;
        }
        // Views are only touched on the main thread; each label is centred on its point using its
        // measured size.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < labels.size(); i++) {
                    SinaTextView label = labels.get(i);
                    label.setX(xs[i] - label.getWidth() / 2f);
                    label.setY(ys[i] - label.getHeight() / 2f);
                    label.setVisibility(shown[i] ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }
}
