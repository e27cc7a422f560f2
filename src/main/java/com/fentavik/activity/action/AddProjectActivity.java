/*
 * Collects a project's details for a fair, checks them, and posts them to the add-project
 * endpoint, then returns the saved id and title to the caller. The launching intent must carry a
 * fair id and the industry list; in edit mode it also needs a project id, and the stored project
 * is first fetched and mapped back into the form. Picker callbacks turn list positions into server
 * ids held in fields, where -1 means nothing chosen yet. validateInput checks those ids and
 * captures the trimmed texts that submitProject then sends, so it must run first. Pictures come
 * from an external picker, are uploaded, and their urls are sent as "pics".
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.imageupload.ImageUploadCallback;
import com.velmetia.middleplugin.imageupload.ImageUploadListener;
import com.velmetia.middleplugin.imageupload.ImageUploadTool;
import com.velmetia.middleplugin.imageupload.ImageViewControl;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.fentavik.R;
import com.fentavik.dict.PriceInputFilter;
import com.fentavik.utils.InputValidator;
import com.fentavik.utils.LogUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.protocol.data.AddUserProjcetReponse;
import com.fentavik.protocol.data.EProjectDetailResponse;
import com.fentavik.protocol.data.UserSignInfoResponse;
import com.fentavik.view.TextPopulator;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AddProjectActivity extends SideTransitionBaseActivity {

  private String tag = AddProjectActivity.class.getSimpleName();
  private EditText projectDetailInput;
  /**
   * Holds the server's maturity id, 1 to 5, which is not in picker order: position 1 stores 5 and
   * position 3 stores 2.
   */
  private int maturityId = -1;
  private TextView saveButton;
  private EditText minPriceInput;
  private EditText maxPriceInput;
  private ArrayList<String> industryNames = new ArrayList<String>();
  private EditText patentNoInput;
  private ArrayList<UserSignInfoResponse.IndustryType> industryTypes;
  private EditText projectNameInput;
  private RelativeLayout techTypeLayout;
  private RelativeLayout maturityLayout;
  private RelativeLayout changeTypeLayout;
  private ArrayList<String> techTypeNames = new ArrayList<String>();
  private ArrayList<String> maturityNames = new ArrayList<String>();
  private ArrayList<String> changeTypeNames = new ArrayList<String>();
  private TextPopulator industryPopulator;
  private TextPopulator techTypePopulator;
  private TextPopulator maturityPopulator;
  private TextPopulator changeTypePopulator;
  private RelativeLayout industryTypeLayout;
  private String patentNo;
  /**
   * Holds the id of the industry whose name matches the chosen entry; -1 until one is chosen or
   * loaded.
   */
  private int industryTypeId = -1;
  /**
   * Picker positions 0 to 3 store ids 1 to 4, and position 4 stores 9.
   */
  private int patentTypeId = -1;
  private ImageView negotiableCheck;
  /**
   * While true, the typed prices are ignored and both prices are sent as "0".
   */
  private boolean negotiable = false;
  private ImageViewControl imageUploader;
  private LinearLayout pictureContainer;
  // 0: nothing uploading, 1: upload finished, 2: upload in progress
  private int uploadState = 0;
  /**
   * Read from the launching intent and sent as "eId" with both the detail request and the save
   * request.
   */
  private String fairId;
  /**
   * This field and the three text fields after it are set only by validateInput and read by
   * submitProject and its result.
   */
  private String projectName;
  private String maxPriceText;
  private String minPriceText;
  private String projectDetail;
  private int transferTypeId = -1;
  private boolean editMode;
  /**
   * Null in add mode, and still put under "id" by submitProject.
   */
  private String projectId;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 0 is the one passed to forResult in the picker launched from onAddImage.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      final ArrayList<String> paths =
          data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
      data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);

      // Paths whose file no longer exists are left out of the upload list.
      if (paths != null && paths.size() > 0) {
        ArrayList<File> files = new ArrayList<File>();
        for (String path : paths) {
          File file = new File(path);
          if (file.exists()) {
            files.add(file);
          }
        }
        // Closed again in the success callback or the failure callback.
        showProgressDialog();
        ImageUploadTool uploadTool = ImageUploadTool.getInstance();
        uploadTool.uploadImages(files, null, true, new ImageUploadCallback() {
          public void onUploadStart() {
            // Any value other than 0 or 1 makes the save button ignore taps until an upload
            // succeeds.
            uploadState = 2;
          }

          @Override
          public void onSingleUploadSuccess(String url) {
          }

          @Override
          public void onMultiUploadSuccess(ArrayList<String> urls) {
            // The picked local paths are shown first and then paired with the returned urls, which
            // the control later gives back through getImagePaths.
            imageUploader.addImages(paths);
            dismissProgressDialog();
            imageUploader.setImageUrls(paths, urls);
            uploadState = 1;
          }

          @Override
          public void onUploadFailed() {
            // The pictures are not added; the form stays usable and a new pick uploads again.
            dismissProgressDialog();
            ToastUtil.show(AddProjectActivity.this, R.string.upload_image_fail);
          }
        });
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    fairId = intent.getStringExtra("com.fentavik.fairId");
    // This list feeds both the industry names shown in the picker and the lookups from name or id
    // back to a position.
    industryTypes = (ArrayList<UserSignInfoResponse.IndustryType>) intent.getSerializableExtra
        ("com.fentavik.object");
    editMode = intent.getBooleanExtra("com.fentavik.boolean", false);
    projectId = intent.getStringExtra("id");
    // Closes before any layout is set, so no view field is ever used without these two extras.
    if (TextUtils.isEmpty(fairId) || industryTypes == null) {
      finish();
      return;
    }
    // editing needs the id of an existing project
    if (editMode && TextUtils.isEmpty(projectId)) {
      finish();
      return;
    }
    // The name lists must be filled before initViews hands them to the pickers, and loadProject
    // runs last because fillProjectDetail writes into those views and pickers.
    setContentViewWithBack(R.string.add_project, R.layout.add_project_layout, false, 0);
    buildIndustryNames();
    initTypeNames();
    initViews();

    if (editMode) {
      loadProject();
    }
  }

  /**
   * Checks fields in form order and shows a toast for the first failure only, returning false. On
   * success it leaves projectName, patentNo, the two price texts and projectDetail ready for
   * submitProject.
   */
  private boolean validateInput() {
    projectName = projectNameInput.getText().toString().trim();
    double minPrice;
    double maxPrice;
    if (TextUtils.isEmpty(projectName)) {
      ToastUtil.show(this, R.string.project_name_null_tip);
      return false;
    }

    if (industryTypeId == -1) {
      ToastUtil.show(this, R.string.industry_type_null_tip);
      return false;
    }

    if (patentTypeId == -1) {
      ToastUtil.show(this, R.string.tec_type_null_tip);
      return false;
    }

    patentNo = patentNoInput.getText().toString().trim();
    // Type 9 needs no patent number, so an empty one passes only for that type.
    if (patentTypeId != 9 && TextUtils.isEmpty(patentNo)) {
      ToastUtil.show(this, R.string.please_input_patent_no);
      return false;
    }

    if (maturityId == -1) {
      ToastUtil.show(this, R.string.technology_maturity_null_tip);
      return false;
    }

    if (transferTypeId == -1) {
      ToastUtil.show(this, R.string.change_type_null_tip);
      return false;
    }

    minPriceText = minPriceInput.getText().toString().trim();
    maxPriceText = maxPriceInput.getText().toString().trim();
    if (!negotiable) {
      if (TextUtils.isEmpty(minPriceText)) {
        ToastUtil.show(this, R.string.please_input_min_price);
        return false;
      }
      // The text has already passed PriceInputFilter while being typed.
      minPrice = Double.parseDouble(minPriceText);

      if (TextUtils.isEmpty(maxPriceText)) {
        ToastUtil.show(this, R.string.please_input_max_price);
        return false;
      }
      maxPrice = Double.parseDouble(maxPriceText);

      if (minPrice > maxPrice) {
        ToastUtil.show(this, R.string.max_lager_min);
        return false;
      }

      // Zero for both prices is kept for negotiable projects, as fillProjectDetail reads it back
      // that way, so a fixed price of 0 to 0 is refused with the same message as a reversed range.
      if (minPrice == 0 && maxPrice == 0) {
        ToastUtil.show(this, R.string.max_lager_min);
        return false;
      }
      minPrice = InputValidator.formatPrice(minPrice);
      maxPrice = InputValidator.formatPrice(maxPrice);
      // A double's shortest decimal form keeps a decimal part, so a whole price of 3 is sent as
      // "3.0", and never an exponent, so ten million is sent as "10000000".
      minPriceText = BigDecimal.valueOf(minPrice).toPlainString();
      maxPriceText = BigDecimal.valueOf(maxPrice).toPlainString();
    } else {
      minPriceText = "0";
      maxPriceText = "0";
    }

    projectDetail = projectDetailInput.getText().toString().trim();
    if (TextUtils.isEmpty(projectDetail)) {
      ToastUtil.show(this, R.string.project_detail_null_tip);
      return false;
    } else if (projectDetail.length() <= 0 || projectDetail.length() > 10000) {
      ToastUtil.show(this, R.string.project_detail_length_tip);
      return false;
    }

    return true;
  }

  /**
   * Fetches the stored project by fair id and project id from the detail endpoint and hands the
   * response to fillProjectDetail.
   */
  private void loadProject() {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("eId", fairId);
    params.put("id", projectId);
    final ApiRequest request = new ApiRequest();
    request.setUrl(ApiConfig.getInstance().projectDetailUrl);
    request.setParams(params);
    request.setResponseClass(EProjectDetailResponse.class);
    final TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
      @Override
      public void onComplete(int status, KyException exception, Bundle playload) {
        // The dialog is closed before the status is checked, so it goes away on both success and
        // error.
        dismissThreadDialog();

        // Status 1 means success; anything else goes to handleTaskError.
        if (status == 1) {
          EProjectDetailResponse response = (EProjectDetailResponse) request.getResponse();
          fillProjectDetail(response);
        } else {
          handleTaskError(status, exception);
        }
      }
    });

    startThread(thread);

    trackThread(thread);
  }

  /**
   * Copies each stored id into its field and selects the matching picker row through the map
   * helpers, so saving without touching a picker sends the loaded ids again. A null response
   * leaves the form empty.
   */
  private void fillProjectDetail(EProjectDetailResponse response) {
    if (response == null) {
      return;
    }

    EProjectDetailResponse.EProjectDetail detail = response.data;
    projectNameInput.setText(detail.title);

    industryTypeId = detail.industryType;
    industryPopulator.setSelectPos(findIndustryPos(industryTypeId));

    patentTypeId = detail.patentType;
    // mapPatentToPos also shows or hides the patent number input for the loaded type.
    techTypePopulator.setSelectPos(mapPatentToPos(patentTypeId));

    maturityId = detail.maturity;
    maturityPopulator.setSelectPos(mapMaturityToPos(maturityId));

    transferTypeId = detail.transferType;
    changeTypePopulator.setSelectPos(transferTypePosition(transferTypeId));

    patentNoInput.setText(detail.patentNo);

    // both prices zero means the price is negotiable
    if (detail.maxPrice == 0 && detail.minPrice == 0) {
      negotiable = true;
      negotiableCheck.setBackgroundResource(R.drawable.checked_mark);
      maxPriceInput.setEnabled(false);
      maxPriceInput.setTextColor(getResources().getColor(R.color.content_text_gray));
      minPriceInput.setEnabled(false);
      minPriceInput.setTextColor(getResources().getColor(R.color.content_text_gray));
    } else {
      maxPriceInput.setText(detail.maxPrice + "");
      minPriceInput.setText(detail.minPrice + "");
      // The price inputs keep the enabled state they had from initViews.
      negotiable = false;
      negotiableCheck.setBackgroundResource(R.drawable.unchecked_mark);
    }
    projectDetailInput.setText(detail.descript);

    if (detail.pics != null && detail.pics.size() > 0) {
      imageUploader.setImages(detail.pics);
    }
  }

  /**
   * Linear search by name: the first matching entry's id wins, and no match or a null list gives
   * -1.
   */
  private int findIndustryIdByName(String name) {
    if (industryTypes != null) {
      int size = industryTypes.size();
      for (int i = 0; i < size; i++) {
        UserSignInfoResponse.IndustryType industryType = industryTypes.get(i);
        if (industryType != null && industryType.name.equals(name)) {
          return industryType.id;
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * List positions here are the keys that the picker callbacks in initViews receive.
   */
  private void initTypeNames() {
    String[] techArray = this.getResources().getStringArray(R.array.tec_types);
    String[] maturityArray =
        this.getResources().getStringArray(R.array.technology_maturity_types);
    String[] changeArray = this.getResources().getStringArray(R.array.change_types);
    for (int i = 0; i < techArray.length; ++i) {
      techTypeNames.add(techArray[i]);
    }
    for (int i = 0; i < maturityArray.length; ++i) {
      maturityNames.add(maturityArray[i]);
    }
    for (int i = 0; i < changeArray.length; ++i) {
      changeTypeNames.add(changeArray[i]);
    }
  }

  /**
   * Names are added in the same order as industryTypes, so a picker position is also an index into
   * that list, which findIndustryPos relies on.
   */
  private void buildIndustryNames() {
    if (industryTypes != null) {
      int size = industryTypes.size();
      for (int i = 0; i < size; i++) {
        UserSignInfoResponse.IndustryType industryType = industryTypes.get(i);
        industryNames.add(industryType.name);
      }
    }
  }

  private void initViews() {
    projectDetailInput = (EditText) findViewById(R.id.et_project_detail);
    saveButton = (TextView) findViewById(R.id.tv_save);

    // One filter array is set on both price inputs.
    InputFilter[] filters = new InputFilter[1];
    filters[0] = new PriceInputFilter();

    minPriceInput = (EditText) findViewById(R.id.et_change_price_min);
    maxPriceInput = (EditText) findViewById(R.id.et_change_price_max);

    minPriceInput.setFilters(filters);
    maxPriceInput.setFilters(filters);

    patentNoInput = (EditText) findViewById(R.id.et_patent_no);
    negotiableCheck = (ImageView) findViewById(R.id.iv_negotiable_select);
    projectNameInput = (EditText) findViewById(R.id.et_add_project_name);

    industryTypeLayout = (RelativeLayout) findViewById(R.id.rl_industry_type);
    techTypeLayout = (RelativeLayout) findViewById(R.id.rl_tec_type);
    maturityLayout = (RelativeLayout) findViewById(R.id.rl_technology_maturity);
    changeTypeLayout = (RelativeLayout) findViewById(R.id.rl_change_type);

    industryPopulator = new TextPopulator(this, new TextPopulator.SelectInterface() {
      @Override
      public void select(int key) {
        // The id is found by name rather than by index, so with duplicate names the first entry's
        // id is used.
        industryTypeId = findIndustryIdByName(industryNames.get(key));
        LogUtil.log(tag, "industry = " + industryTypeId);
      }
    });
    industryPopulator.populate(industryTypeLayout, industryNames);

    techTypePopulator = new TextPopulator(this, new TextPopulator.SelectInterface() {
      @Override
      public void select(int key) {
        LogUtil.log(tag, "tpTecType key = " + key);
        // the last entry maps to patent type 9, which needs no patent number
        if (key == 4) {
          patentTypeId = 9;
          patentNoInput.setVisibility(View.GONE);
        } else {
          // For example, key 2 stores patent type 3 and shows the number input again.
          patentTypeId = key + 1;
          patentNoInput.setVisibility(View.VISIBLE);
        }
      }
    });
    techTypePopulator.populate(techTypeLayout, techTypeNames);

    maturityPopulator = new TextPopulator(this, new TextPopulator.SelectInterface() {
      @Override
      public void select(int key) {
        LogUtil.log(tag, "tpTechnologyMaturity key = " + key);
        // Positions map to ids as 0 to 1, 1 to 5, 2 to 4, 3 to 2 and 4 to 3; mapMaturityToPos is
        // the reverse table, and any other key leaves maturityId unchanged.
        switch (key) {
          case 0:
            maturityId = 1;
            break;
          case 1:
            maturityId = 5;
            break;
          case 2:
            maturityId = 4;
            break;
          case 3:
            maturityId = 2;
            break;
          case 4:
            maturityId = 3;
            break;
        }
      }
    });
    maturityPopulator.populate(maturityLayout, maturityNames);

    changeTypePopulator = new TextPopulator(this, new TextPopulator.SelectInterface() {
      @Override
      public void select(int key) {
        LogUtil.log(tag, "tpChangeType key = " + key);
        // Transfer type ids are position + 1; transferTypePosition maps ids 1 to 3 back.
        transferTypeId = key + 1;
      }
    });
    changeTypePopulator.populate(changeTypeLayout, changeTypeNames);

    negotiableCheck.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Typed prices are kept while checked, only greyed out and disabled, and come back when
        // unchecked.
        negotiable = !negotiable;
        if (negotiable) {
          negotiableCheck.setBackgroundResource(R.drawable.checked_mark);
          minPriceInput.setEnabled(false);
          maxPriceInput.setEnabled(false);
          minPriceInput.setTextColor(getResources().getColor(R.color.content_text_gray));
          maxPriceInput.setTextColor(getResources().getColor(R.color.content_text_gray));
        } else {
          negotiableCheck.setBackgroundResource(R.drawable.unchecked_mark);
          minPriceInput.setEnabled(true);
          maxPriceInput.setEnabled(true);
          minPriceInput.setTextColor(getResources().getColor(R.color.attached_word_color));
          maxPriceInput.setTextColor(getResources().getColor(R.color.attached_word_color));
        }
      }
    });

    pictureContainer = (LinearLayout) findViewById(R.id.ll_upload_picture);
    imageUploader =
        new ImageViewControl(this, pictureContainer, false, 4, 9);
    imageUploader.setListener(new ImageUploadListener() {
      @Override
      public void onAddImage() {
        // The picker limit keeps the total within nine: with three images already shown, six more
        // can be picked.
        com.imnjh.imagepicker.SImagePicker.from(AddProjectActivity.this)
            .showCamera(true)
            .pickMode(1)
            .pickText(R.string.common_confirm)
            .maxCount(9 - imageUploader.getCount())
            .forResult(0);
      }
    });
    // Starts with no pictures; in edit mode fillProjectDetail replaces them once the detail
    // arrives.
    imageUploader.setImages(new ArrayList<String>());
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (validateInput()) {
          // While an upload is running the tap does nothing, with no message shown.
          if (uploadState == 1 || uploadState == 0) {
            submitProject();
          }
        }
      }
    });
  }

  /**
   * Sends every value captured by validateInput plus the selected ids to the add-project endpoint;
   * edit mode uses the same endpoint and differs only by the "id" parameter.
   */
  private void submitProject() {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("eId", fairId);
    params.put("id", projectId);
    params.put("title", projectName);
    params.put("industryType", industryTypeId + "");
    params.put("patentType", patentTypeId + "");
    // Type 9 sends no patent number at all.
    if (patentTypeId != 9) {
      params.put("patentNo", patentNo);
    }
    params.put("maturity", maturityId + "");
    params.put("transferType", transferTypeId + "");
    params.put("minPrice", minPriceText + "");
    params.put("maxPrice", maxPriceText + "");
    params.put("descript", projectDetail);

    // Pictures are sent only when the control reports a non-empty path string.
    if (!TextUtils.isEmpty(imageUploader.getImagePaths())) {
      params.put("pics", imageUploader.getImagePaths());
    }
    final ApiRequest request = new ApiRequest();
    request.setUrl(ApiConfig.getInstance().addProjectUrl);
    request.setParams(params);
    request.setResponseClass(AddUserProjcetReponse.class);

    final TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
      @Override
      public void onComplete(int status, KyException exception, Bundle playload) {
        dismissThreadDialog();
        if (status == 1) {
          AddUserProjcetReponse response = (AddUserProjcetReponse) request.getResponse();
          // With a null response the dialog is closed but no message is shown and the screen stays
          // open.
          if (response != null) {
            ToastUtil.show(AddProjectActivity.this, R.string.common_successfully);
            Intent intent = new Intent();
            // The edit flag is returned under the same key it was read from, so the caller can
            // tell an added project from an edited one.
            intent.putExtra("id", response.data.id);
            intent.putExtra("title", projectName);
            intent.putExtra("com.fentavik.boolean", editMode);
            setResult(RESULT_OK, intent);
            finish();
          }
        } else {
          handleTaskError(status, exception);
        }
      }
    });

    startThread(thread);

    trackThread(thread);
  }

  /**
   * Reverse of the change-type callback: ids 1 to 3 give positions 0 to 2, and any other id gives
   * -1.
   */
  public int transferTypePosition(int transferType) {
    int mPos = -1;

    switch (transferType) {
      case 1:
        mPos = 0;
        break;
      case 2:
        mPos = 1;
        break;
      case 3:
        mPos = 2;
        break;
    }
    return mPos;
  }

  /**
   * Reverse of the maturity callback table; for example, id 5 gives position 1, and an unknown id
   * gives -1.
   */
  public int mapMaturityToPos(int maturity) {
    int mPos = -1;

    switch (maturity) {
      case 1:
        mPos = 0;
        break;
      case 2:
        mPos = 3;
        break;
      case 3:
        mPos = 4;
        break;
      case 4:
        mPos = 2;
        break;
      case 5:
        mPos = 1;
        break;
    }
    return mPos;
  }

  /**
   * Besides mapping ids 1 to 4 to positions 0 to 3 and 9 to 4, it sets the patent number input's
   * visibility; an unknown type returns -1 and leaves visibility unchanged.
   */
  public int mapPatentToPos(int patentType) {
    int patentTypePos = -1;
    switch (patentType) {
      case 1:
        patentTypePos = 0;
        patentNoInput.setVisibility(View.VISIBLE);
        break;
      case 2:
        patentTypePos = 1;
        patentNoInput.setVisibility(View.VISIBLE);
        break;
      case 3:
        patentTypePos = 2;
        patentNoInput.setVisibility(View.VISIBLE);
        break;
      case 4:
        patentTypePos = 3;
        patentNoInput.setVisibility(View.VISIBLE);
        break;
      case 9:
        patentTypePos = 4;
        patentNoInput.setVisibility(View.GONE);
        break;
    }
    return patentTypePos;
  }

  /**
   * Returns the index of the first entry with this id, or -1; industryTypes is known to be
   * non-null here because onCreate finishes without it.
   */
  public int findIndustryPos(int industry) {
    int position = -1;

    int size = industryTypes.size();
    for (int i = 0; i < size; i++) {
      UserSignInfoResponse.IndustryType industryType = industryTypes.get(i);
      if (industryType != null && industryType.id == industry) {
        position = i;
        break;
      }
    }

    return position;
  }
}
