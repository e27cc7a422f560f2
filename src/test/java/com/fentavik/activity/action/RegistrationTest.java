/*
 * Walks RegistrationActionActivity through its three steps for each kind of sign-up against seeded
 * backend data, as user 1001. stepTwo opens step 1 for a fair, waits for the fair's period, taps
 * the kind and the next button. submit then taps submit, waits for the requests and checks the
 * latest toast, so each check of step 2 is observed by its message. done confirms that step 3
 * shows and that the result is OK. After each sign-up the test opens the fair's detail or lists to
 * see that the backend kept it, and the add-project path reuses AddProjectActivityTest.fill.
 */
package com.fentavik.activity.action;

import static com.fentavik.activity.action.FairTestKit.await;
import static com.fentavik.activity.action.FairTestKit.open;
import static com.fentavik.activity.action.FairTestKit.started;
import static com.fentavik.activity.action.FairTestKit.tap;
import static com.fentavik.activity.action.FairTestKit.tapRow;
import static com.fentavik.activity.action.FairTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.city.FairDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Signing up for a fair in three steps: with projects, as an expert, with a requirement. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Step 1 of fair 1 shows this period, and pickTime sets times on its first day.
     */
    private static final String FAIR_1 = "2026-12-20 09:00 - 2026-12-22 17:00";
    /**
     * Set by stepTwo and read by every helper, so stepTwo must run first in each test.
     */
    private RegistrationActionActivity activity;

    @Before
    public void setUp() {
        StandIn.start();
        FairTestKit.login("1001", "13800000001");
    }

    /** Opens the sign-up for the fair, step 1 showing its period, chooses the kind and goes on to step 2. */
    private void stepTwo(String fairId, String period, String kind) {
        activity = open(RegistrationActionActivity.class, new Intent().putExtra("com.fentavik.fairId", fairId));
        await(activity, period);
        tap(await(activity, kind));
        tap(activity.findViewById(R.id.tv_next));
        // settle lets step 2 load what it needs, such as the projects already signed, before the
        // test looks at it.
        FairTestKit.settle();
    }

    private void submit(String toast) {
        tap(activity.findViewById(R.id.tv_submit));
        FairTestKit.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Step 3 is shown and the fair learns of the sign-up. */
    private void done() {
        // The OK result is set before finishing, and the finish button closes the screen.
        await(activity, "报名成功");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        tap(activity.findViewById(R.id.tv_finish));
        assertEquals(true, activity.isFinishing());
    }

    /** With projects: one added on the add screen joins step 2 with its id, a picked one needs its industry. */
    @Test
    public void signsUpWithAnAddedAndAPickedProject() {
        stepTwo("1", FAIR_1, "项目报名");
        submit("请选择项目");

        // The add button starts AddProjectActivity; its intent is used to build the form here,
        // since Robolectric does not launch it.
        tap(activity.findViewById(R.id.tv_add_project));
        Intent add = started(activity, AddProjectActivity.class);
        AddProjectActivity form = open(AddProjectActivity.class, add);
        AddProjectActivityTest.fill(form, "盐碱地改良技术");
        tap(form.findViewById(R.id.tv_save));
        FairTestKit.settle();
        // The new project's id 204 comes back in the result, which is handed to the sign-up by
        // hand as the add screen's result.
        assertEquals(204, shadowOf(form).getResultIntent().getIntExtra("id", -1));
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        await(activity, "盐碱地改良技术");

        // A project picked from the list must have its industry chosen before it can be submitted.
        tapRow(await(activity, "枸杞深加工技术"));
        submit("请选择项目类型");
        tap(await(activity, "现代农业"));
        submit("提交成功");
        done();
        // Fair 1's detail now shows the sign-up awaiting review.
        FairDetailActivity fair = open(FairDetailActivity.class, new Intent().putExtra("com.fentavik.fairId", "1"));
        await(fair, "等待审核");
        ActionProjectListActivity shown = open(ActionProjectListActivity.class, new Intent()
                .putExtra("com.fentavik.fairId", "1").putExtra("username", "1001"));
        await(shown, "盐碱地改良技术");
        await(shown, "枸杞深加工技术");
    }

    /** Step 2 comes back with the projects signed so far: a picked one with its industry, an own one that is removed. */
    @Test
    public void signedProjectsComeBackAndOneIsRemoved() {
        stepTwo("2", "2026-06-10 09:00 - 2026-06-12 18:00", "项目报名");
        // On fair 2 user 1001 has projects signed already, and the picked one comes back with its
        // industry drawn white, meaning selected.
        assertEquals(Color.WHITE, await(activity, "现代农业").getCurrentTextColor());
        // Deleting asks for confirmation, so the dialog's confirm button is clicked before settle
        // lets the delete request finish.
        tap(activity.findViewById(R.id.tv_action_project_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        FairTestKit.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(text(activity.getWindow().getDecorView(), "光伏板清洗机器人"));
        submit("提交成功");
        ActionProjectListActivity shown = open(ActionProjectListActivity.class, new Intent()
                .putExtra("com.fentavik.fairId", "2").putExtra("username", "1001"));
        await(shown, "枸杞深加工技术");
        assertNull(text(shown.getWindow().getDecorView(), "光伏板清洗机器人"));
    }

    /** As an expert: each check of the form, the avatar uploaded, a meeting room over noon; then listed. */
    @Test
    public void signsUpAsAnExpert() throws IOException {
        stepTwo("1", FAIR_1, "专家报名");
        // The avatar is checked first, so it is uploaded before the text fields are filled.
        submit("请上传头像");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ViewGroup face = activity.findViewById(R.id.ll_upload_face_photo);
        // The face slot's first child is replaced once the picture is uploaded, so waiting for a
        // different child waits for the upload.
        View before = face.getChildAt(0);
        tap(face.findViewById(R.id.iv_upload_image));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, FairTestKit.picked("face.png"));
        StandIn.await(() -> face.getChildAt(0) != before);

        submit("请输入研究领域");
        type(R.id.et_regist_action_work, "节水农业");
        submit("请输入专家简介");
        type(R.id.et_regist_action_expert_introduction, "从事节水灌溉研究二十年");
        // Turning on the meeting room adds its own checks: name, time order and introduction.
        tap(activity.findViewById(R.id.is_open_video_dock));
        submit("会议室名称不能为空");
        type(R.id.et_video_dock_title, "节水对接室");
        // 12:30 to 11:00 is rejected because the end is not after the start.
        pickTime(R.id.tv_start_time, 12, 30);
        pickTime(R.id.tv_end_time, 11, 0);
        submit("结束时间必须晚于开始时间");
        // 11:00 to 12:30 spans noon and passes the time check.
        pickTime(R.id.tv_start_time, 11, 0);
        pickTime(R.id.tv_end_time, 12, 30);
        submit("会议室介绍不能为空");
        type(R.id.et_video_dock_content, "滴灌设备交流");
        submit("提交成功");
        done();
        ActionExpertListActivity experts = open(ActionExpertListActivity.class, new Intent().putExtra("com.fentavik.fairId", "1"));
        await(experts, "节水农业");
    }

    /** Picks the time of the fair's first day on the time picker that the view opens. */
    private void pickTime(int viewId, int hour, int minute) {
        // The time field opens a fragment tagged ALL whose second and third children are a date
        // picker and a time picker.
        tap(activity.findViewById(viewId));
        FairTestKit.settle();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("ALL");
        // updateDate takes a zero-based month, so 11 shows as 12 in the text asserted below.
        ViewGroup root = (ViewGroup) picker.getView();
        ((android.widget.DatePicker) root.getChildAt(1)).updateDate(2026, 11, 20);
        ((TimePicker) root.getChildAt(2)).setHour(hour);
        ((TimePicker) root.getChildAt(2)).setMinute(minute);
        // The picker is confirmed by its button text.
        text(root, "确认").performClick();
        FairTestKit.settle();
        // Hours and minutes are padded to two digits, so 11 and 0 show as 11:00.
        assertEquals(String.format("2026-12-20 %02d:%02d", hour, minute), ((android.widget.TextView) activity.findViewById(viewId)).getText().toString());
    }

    /** With a requirement: its two fields are checked, and the fair then lists it. */
    @Test
    public void signsUpWithARequirement() {
        stepTwo("1", FAIR_1, "需求报名");
        // The requirement's name is checked before its content.
        submit("请输入需求名称");
        type(R.id.et_require_title, "枸杞烘干设备需求");
        submit("请输入需求内容");
        type(R.id.et_require_content, "日处理五吨鲜果");
        submit("提交成功");
        done();
        ActionRequireListActivity requires = open(ActionRequireListActivity.class, new Intent().putExtra("com.fentavik.fairId", "1"));
        await(requires, "枸杞烘干设备需求");
    }
}
