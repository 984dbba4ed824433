/*
 * Records one video with MediaRecorder into an app-private mp4 file and reports it through the
 * activity result. A single button toggles recording, and a null recorder field means idle, so the
 * first tap starts and the next one stops. A successful stop returns the file path. A failure, a
 * too-short recording or leaving the screen mid-recording each release the recorder and delete the
 * file. releaseRecorder nulls the field on each of these paths, so the toggle returns to its start
 * state.
 */
package com.briravio.kjzApp.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briravio.common.base.BaseActivity;
import com.briravio.common.utils.ToastUtils;
import com.briravio.kjzApp.R;

import java.io.File;

/**
 * 录制短视频：成功返回 102，"videouri" 为文件路径；未录制离开返回 103
 */
public class VideoRecordActivity extends BaseActivity {

    private static final int RESULT_VIDEO = 102;
    private static final int RESULT_NO_VIDEO = 103;

    private SurfaceView svRecord;
    private TextView tvRecord;

    private MediaRecorder recorder;
    private File videoFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_record;
    }

    @Override
    protected void initView() {
        super.initView();
        svRecord = findViewById(R.id.sv_record);
        tvRecord = findViewById(R.id.tv_record);
        // 默认按未录制返回
        setResult(RESULT_NO_VIDEO);
        // Builds the record button's oval theme-red background in code instead of from a drawable
        // resource.
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(ContextCompat.getColor(mContext, R.color.themeRed));
        tvRecord.setBackground(bg);
    }

    @Override
    protected void initClick() {
        super.initClick();
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    private void startRecord() {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is the fallback.
        File dir = getExternalFilesDir("video");
        if (dir == null) {
            dir = getFilesDir();
        }
        // A millisecond timestamp in the name keeps successive recordings from overwriting each
        // other.
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then encoders and output
        // file, then prepare and start. A call out of order throws, and the catch sends it to
        // fail.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(svRecord.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            tvRecord.setText("停止");
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录制太短时没有有效数据
            e.printStackTrace();
            fail();
            return;
        }
        // The recorder is released only after a successful stop, so the file is complete before
        // its path goes back to the caller.
        releaseRecorder();
        Intent intent = new Intent();
        intent.putExtra("videouri", videoFile.getAbsolutePath());
        setResult(RESULT_VIDEO, intent);
        finish();
    }

    /**
     * Shared failure exit: it releases the recorder, deletes the partial file, shows a toast and
     * finishes with 103, replacing any earlier result. videoFile is set before any path that
     * reaches here.
     */
    private void fail() {
        releaseRecorder();
        videoFile.delete();
        ToastUtils.showToast("录制失败");
        setResult(RESULT_NO_VIDEO);
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 录制中离开页面，丢弃这段视频
        if (recorder != null) {
            releaseRecorder();
            videoFile.delete();
            // The label is reset because the activity stays open; with recorder now null, the next
            // tap starts a fresh file.
            tvRecord.setText("录制");
        }
    }
}
