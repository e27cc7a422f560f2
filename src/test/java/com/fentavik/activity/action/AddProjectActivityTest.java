/*
 * Drives AddProjectActivity as a new form and as an edit form against the backend data seeded by
 * StandIn, logged in through FairTestKit. open hands the form four industries with ids 1 to 4, the
 * fair id, an edit flag and the project id. Choices are tapped and read back by their label text,
 * and a choice counts as selected when its label is drawn white. save taps the save button, waits
 * for the app's requests with FairTestKit.settle and checks the latest toast, so each check of the
 * form is observed by the message it shows. fill is public to the package because RegistrationTest
 * uses it to complete the whole form in one step.
 */
package com.fentavik.activity.action;

import static com.fentavik.activity.action.FairTestKit.await;
import static com.fentavik.activity.action.FairTestKit.tap;
import static com.fentavik.activity.action.FairTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.protocol.data.UserSignInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

/** Adding and editing a fair's project: the form's checks, the choices sent and loaded back, its pictures. */
@RunWith(RobolectricTestRunner.class)
public class AddProjectActivityTest {

    /**
     * Every test starts from fresh backend data and user 1001, and login also resets the
     * double-tap guard.
     */
    @Before
    public void setUp() {
        StandIn.start();
        FairTestKit.login("1001", "13800000001");
    }

    /**
     * Industry ids follow the order of names, so the first label gets id 1 and the fourth gets id
     * 4.
     */
    private static AddProjectActivity open(String fairId, String editId) {
        ArrayList<UserSignInfoResponse.IndustryType> industries = new ArrayList<>();
        String[] names = {"电子信息", "生物医药", "新材料", "现代农业"};
        for (int i = 0; i < names.length; i++) {
            UserSignInfoResponse.IndustryType industry = new UserSignInfoResponse.IndustryType();
            industry.id = i + 1;
            industry.name = names[i];
            industries.add(industry);
        }
        // The edit flag is derived from editId, so a null editId opens an empty new form and
        // leaves the id extra null.
        return FairTestKit.open(AddProjectActivity.class, new Intent().putExtra("com.fentavik.fairId", fairId)
                .putExtra("com.fentavik.object", industries).putExtra("com.fentavik.boolean", editId != null).putExtra("id", editId));
    }

    /** Fills the whole form: new materials, an invention patent, samples made, licensed, 10 to 20. */
    static void fill(Activity form, String title) {
        ((EditText) form.findViewById(R.id.et_add_project_name)).setText(title);
        // tap idles the looper for a second before each click, so the double-tap guard accepts
        // these taps one after another.
        tap(text(form.getWindow().getDecorView(), "新材料"));
        tap(text(form.getWindow().getDecorView(), "发明专利"));
        ((EditText) form.findViewById(R.id.et_patent_no)).setText("ZL2026");
        tap(text(form.getWindow().getDecorView(), "已有样品"));
        tap(text(form.getWindow().getDecorView(), "技术许可"));
        ((EditText) form.findViewById(R.id.et_change_price_min)).setText("10");
        ((EditText) form.findViewById(R.id.et_change_price_max)).setText("20");
        ((EditText) form.findViewById(R.id.et_project_detail)).setText("项目介绍");
    }

    /**
     * The toast is read after settle, because a form that passes its checks sends a request whose
     * answer posts the success toast.
     */
    private static void save(Activity form, String toast) {
        tap(form.findViewById(R.id.tv_save));
        FairTestKit.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * A label that is not shown makes text return null, so this throws instead of returning false.
     */
    private static boolean selected(Activity form, String label) {
        return text(form.getWindow().getDecorView(), label).getCurrentTextColor() == Color.WHITE;
    }

    /** Each check in the form's order; the choices as sent come back on the edit form under the id handed back. */
    @Test
    public void checksTheFormAndLoadsWhatWasSaved() {
        // Each save below leaves exactly one thing wrong, so the toasts show that the checks run
        // in form order and stop at the first failure.
        AddProjectActivity form = open("1", null);
        save(form, "请输入项目名称");
        type(form, R.id.et_add_project_name, "秸秆还田机具");
        save(form, "请选择行业类型");
        tap(text(form.getWindow().getDecorView(), "现代农业"));
        save(form, "请选择技术类型");
        tap(text(form.getWindow().getDecorView(), "发明专利"));
        save(form, "请输入专利号");
        // Switching to the non-patent type hides the patent number field, so its check is skipped
        // from here on.
        tap(text(form.getWindow().getDecorView(), "非专利技术"));
        assertEquals(View.GONE, form.findViewById(R.id.et_patent_no).getVisibility());
        save(form, "请选择技术成熟度");
        tap(text(form.getWindow().getDecorView(), "通过中试"));
        save(form, "请选择转让方式");
        tap(text(form.getWindow().getDecorView(), "技术入股"));
        save(form, "请输入最低价");
        type(form, R.id.et_change_price_min, "20");
        save(form, "请输入最高价");
        // A maximum of 10 below a minimum of 20 is rejected.
        type(form, R.id.et_change_price_max, "10");
        save(form, "最高价不能低于最低价");
        // Equal prices of 0 and 0 still give the same message.
        type(form, R.id.et_change_price_min, "0");
        type(form, R.id.et_change_price_max, "0");
        save(form, "最高价不能低于最低价");
        // Marking the price negotiable lets the price check pass; the edit form later shows the
        // minimum field disabled because of it.
        tap(form.findViewById(R.id.iv_negotiable_select));
        save(form, "请输入项目详情");
        type(form, R.id.et_project_detail, "适用于宁夏引黄灌区");
        save(form, "操作成功");
        // For a new project the result carries a false edit flag, the title and the id given by
        // the backend.
        Intent result = shadowOf(form).getResultIntent();
        assertFalse(result.getBooleanExtra("com.fentavik.boolean", true));
        assertEquals("秸秆还田机具", result.getStringExtra("title"));

        // Opening that id as an edit form checks that every choice sent was stored and loads back.
        AddProjectActivity edit = open("1", String.valueOf(result.getIntExtra("id", -1)));
        assertEquals("秸秆还田机具", ((EditText) edit.findViewById(R.id.et_add_project_name)).getText().toString());
        assertTrue(selected(edit, "现代农业") && selected(edit, "非专利技术") && selected(edit, "通过中试") && selected(edit, "技术入股"));
        assertFalse(edit.findViewById(R.id.et_change_price_min).isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.et_patent_no).getVisibility());
    }

    /** An edit keeps the project's id; a failed picture upload is reported and the form still saves; pictures are kept. */
    @Test
    public void editsWithPicturesAfterAFailedUpload() throws IOException {
        FairTestKit.login("1002", "13800000002");
        // The patent number and the minimum price of 10.0 show that project 201 was loaded before
        // anything is changed.
        AddProjectActivity edit = open("2", "201");
        await(edit, "ZL202010000001.1");
        assertEquals("10.0", ((EditText) edit.findViewById(R.id.et_change_price_min)).getText().toString());
        // The picture picker is only reached with storage and camera granted, so both are recorded
        // on the application first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // picked never writes a file whose name starts with gone, so the upload fails, the failure
        // toast shows and the loading dialog closes.
        pick(edit, "gone.png");
        StandIn.await(() -> ShadowToast.showedToast("图片上传失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The first row of the picture grid gains a second child once the picked picture is added.
        ViewGroup pictures = edit.findViewById(R.id.ll_upload_picture);
        pick(edit, "pilot.png");
        StandIn.await(() -> ((ViewGroup) pictures.getChildAt(0)).getChildCount() == 2);
        type(edit, R.id.et_add_project_name, "煤基新材料产业化项目");
        save(edit, "操作成功");
        // An edit hands back the same id 201 with a true edit flag.
        assertEquals(201, shadowOf(edit).getResultIntent().getIntExtra("id", -1));
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("com.fentavik.boolean", false));

        // Reopening shows the new title and two children in the first row, so the picture was
        // saved with the project.
        AddProjectActivity again = open("2", "201");
        assertEquals("煤基新材料产业化项目", ((EditText) again.findViewById(R.id.et_add_project_name)).getText().toString());
        assertEquals(2, ((ViewGroup) ((ViewGroup) again.findViewById(R.id.ll_upload_picture)).getChildAt(0)).getChildCount());
    }

    /** Taps the add tile and answers the picker with the file. */
    private static void pick(AddProjectActivity form, String file) throws IOException {
        // The add tile is the last child of the last row, so it is found there whatever the number
        // of pictures.
        ViewGroup pictures = form.findViewById(R.id.ll_upload_picture);
        ViewGroup row = (ViewGroup) pictures.getChildAt(pictures.getChildCount() - 1);
        tap(row.getChildAt(row.getChildCount() - 1).findViewById(R.id.iv_upload_image));
        // Robolectric records the picker intent without opening it, so the picked paths are
        // delivered by hand as its result.
        Intent picker = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, FairTestKit.picked(file));
    }
}
