/*
 * Shows and edits the logged-in user's profile: avatar, name, sex, address, phone, identity type,
 * company name and contact. onCreate binds the views, shows the rows that match the session's
 * useras value ("1" or "2"), and then loads the profile on a background task into baseInfo and the
 * text views. The edit, choice and address dialogs write only into those text views and the
 * province/city/area fields. Save checks the input and posts those values plus the picker's image
 * URL. Four flags coordinate the asynchronous avatar upload with save, so a save tapped during an
 * upload waits for the upload callback.
 */
package com.fentavik.activity.baseinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imnjh.imagepicker.SImagePicker;
import com.velmetia.middleplugin.activity.SideTransitionBaseActivity;
import com.velmetia.middleplugin.cache.UserAvatarStore;
import com.velmetia.middleplugin.imageupload.ImageUploadCallback;
import com.velmetia.middleplugin.imageupload.ImageUploadListener;
import com.velmetia.middleplugin.imageupload.ImageUploadTool;
import com.velmetia.middleplugin.imageupload.ImageViewControl;
import com.velmetia.middleplugin.nim.NimManager;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.login.BindMobileActivity;
import com.fentavik.callback.DialogCallback;
import com.fentavik.dialog.AddressDialog;
import com.fentavik.dialog.EditDialog;
import com.fentavik.dialog.UserTypeDialog;
import com.fentavik.protocol.data.GetUserInfoResponse;
import com.fentavik.utils.LogUtil;
import com.fentavik.utils.PickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BaseInfoActivity extends SideTransitionBaseActivity implements View.OnClickListener {
	private LinearLayout facePhotoLayout;
	private ImageViewControl facePhotoPicker;
	private LinearLayout showNameLayout;
	private TextView nameText;
	private LinearLayout sexLayout;
	private TextView sexText;
	private LinearLayout addressLayout;
	private TextView addressText;
	private LinearLayout phoneLayout;
	private TextView phoneText;
	private LinearLayout contactLayout;
	private TextView contactText;

	private LinearLayout identityLayout;
	private TextView identityText;
	private LinearLayout companyNameLayout;
	private TextView companyNameText;
	private LinearLayout vocationalAbilityLayout;
	/**
	 * Null until loadUserInfo succeeds; onClick ignores every row tap while it is null, so nothing
	 * can be edited before the profile arrives.
	 */
	private GetUserInfoResponse.BaseInfo baseInfo;
	private EditDialog editDialog;
	private AddressDialog addressDialog;
	private UserTypeDialog choiceDialog;
	/**
	 * Seeded by fillUserInfo and overwritten by the address dialog; checkInput needs at least one
	 * of the three to be non-empty, and saveUserInfo sends them as they are.
	 */
	private String province;
	private String city;
	private String area;
	private String logTag = BaseInfoActivity.class.getSimpleName();
	/**
	 * These sizes are placeholders that initViews replaces with resource arrays; identityOptions
	 * indexes 0 to 4 stand for identity types 1, 2, 3, 4 and 7.
	 */
	private String[] sexOptions = new String[2];
	private String[] identityOptions = new String[5];
	/**
	 * Stays -1 until the profile loads or an identity is picked, and is sent as text, so an unset
	 * value goes out as "-1".
	 */
	private int identityType = -1;
	/**
	 * Set only when save is tapped during an upload, and cleared when a new pick starts or an
	 * upload fails.
	 */
	private boolean saveAfterUpload = false;
	/**
	 * imageUploaded and imageUploadFailed record the outcome of the latest pick only;
	 * onActivityResult clears both and sets imageUploading before each upload.
	 */
	private boolean imageUploaded = false;
	private boolean imageUploadFailed = false;
	private boolean imageUploading = false;

	private void initViews() {
		sexOptions = this.getResources().getStringArray(R.array.sex_array);
		identityOptions = this.getResources().getStringArray(R.array.identity_array);
		facePhotoLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_facephoto);
		facePhotoPicker = new ImageViewControl(BaseInfoActivity.this, facePhotoLayout, true, 1, 1);
		facePhotoPicker.setListener(new ImageUploadListener() {
			@Override
			public void onAddImage() {
				// Starting a new pick drops any pending deferred save. Request code 0 routes the
				// picker result to the first branch of onActivityResult.
				saveAfterUpload = false;
				SImagePicker.from(BaseInfoActivity.this).pickText(R.string.common_confirm).pickMode(2).rowCount(0).showCamera(true).cropFilePath(PickerConfig.getCropFilePath())
						.forResult(0);
			}
		});
		// Seeding the result with the session avatar means a save made without picking a new image
		// resends the current photo URL.
		facePhotoPicker.setDefaultImage(UserSession.getFacePhoto());
		facePhotoPicker.setResult(UserSession.getFacePhoto());
		showNameLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_showname);
		nameText = (TextView) this.findViewById(R.id.tv_base_info_name);

		sexLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_sex);
		sexText = (TextView) this.findViewById(R.id.tv_base_info_sex);

		addressLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_address);
		addressText = (TextView) this.findViewById(R.id.tv_base_info_address);

		phoneLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_phone);
		phoneText = (TextView) this.findViewById(R.id.tv_base_info_phone);

		contactLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_contact);
		contactText = (TextView) this.findViewById(R.id.tv_base_info_contact);

		vocationalAbilityLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_vocational_ability);

		showNameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		vocationalAbilityLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);

		identityLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_identity);
		identityText = (TextView) this.findViewById(R.id.tv_base_info_identity);

		companyNameLayout = (LinearLayout) this.findViewById(R.id.ll_base_info_company_name);
		companyNameText = (TextView) this.findViewById(R.id.tv_base_info_company_name);

		identityLayout.setOnClickListener(this);
		companyNameLayout.setOnClickListener(this);

		// Any other useras value leaves every row in the visibility that the layout defines.
		if ("1".equals(UserSession.getLoginInfo().useras)) {
			showNameLayout.setVisibility(View.VISIBLE);
			sexLayout.setVisibility(View.VISIBLE);
			identityLayout.setVisibility(View.GONE);
			companyNameLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			contactLayout.setVisibility(View.GONE);
		} else if ("2".equals(UserSession.getLoginInfo().useras)) {
			showNameLayout.setVisibility(View.GONE);
			sexLayout.setVisibility(View.GONE);
			identityLayout.setVisibility(View.VISIBLE);
			companyNameLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			contactLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * field selects the target view: 1 is name, 2 is company name, 3 is contact. The dialog and
	 * its callback are built only when editDialog is null, and the dismiss listener resets it to
	 * null. Each call therefore gets a new dialog with the current title, value and field; a
	 * reused dialog would keep the first caller's field.
	 */
	private void showEditDialog(final int field, String title, String value) {
		if (editDialog == null) {
			editDialog = new EditDialog(BaseInfoActivity.this);
			editDialog.setTitleText(title);
			editDialog.setEditText(value);
			editDialog.setCallback(new DialogCallback() {

				@Override
				public void onCancel() {
					editDialog.dismiss();
				}

				@Override
				public void onConfirm(Bundle b) {
					String value = b.getString("com.fentavik.string");
					editDialog.dismiss();
					// An empty entry is ignored, so these fields can be changed but never cleared
					// through the dialog.
					if (TextUtils.isEmpty(value)) {
						return;
					}
					switch (field) {
					case 1:
						nameText.setText(value);
						break;
					case 2:
						companyNameText.setText(value);
						break;
					case 3:
						contactText.setText(value);
						break;
					default:
						break;
					}
				}
			});
		}
		// The listener is attached on every call, after the null check, so a newly built dialog is
		// always released on dismiss.
		editDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				editDialog = null;
			}
		});
		editDialog.show();
	}

	/**
	 * Uses the same build-on-null and reset-on-dismiss pattern as showEditDialog. Field 1 sets the
	 * sex text only; saveUserInfo later turns that text back into a code. Field 2 also sets
	 * identityType.
	 */
	private void showChoiceDialog(final int field, String title, final String[] choices) {
		if (choiceDialog == null) {
			choiceDialog = new UserTypeDialog(BaseInfoActivity.this);
			choiceDialog.setTitle(title);
			choiceDialog.setItems(choices);
			choiceDialog.setOnChoiceListener(new UserTypeDialog.OnChoiceListener() {

				@Override
				public void onChoice(int which, String value) {
					switch (field) {
					case 1:
						sexText.setText(value);
						break;
					case 2:
						identityText.setText(value);
						// the fifth identity option is stored as type 7
						if (4 == which) {
							identityType = 7;
						} else {
							// Indexes 0 to 3 become types 1 to 4; for example, which 2 gives type
							// 3.
							identityType = which + 1;
						}
						break;
					default:
						break;
					}
				}
			});
		}
		choiceDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				choiceDialog = null;
			}
		});
		choiceDialog.show();
	}

	private void openPage(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		this.startActivity(intent);
	}

	/**
	 * Fetches the profile keyed by the session user id. Flag 1 means success; any other flag goes
	 * to handleTaskError. A reply without data leaves baseInfo null, so the rows stay unclickable.
	 */
	private void loadUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		final ApiRequest request = new ApiRequest();
		params.put("userName", UserSession.getUserId());
		request.setParams(params);
		request.setResponseClass(GetUserInfoResponse.class);
		request.setUrl(ApiConfig.getInstance().userInfoUrl);
		TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {

			@Override
			public void onComplete(int flag, KyException exception, Bundle b) {
				dismissThreadDialog();
				if (flag == 1) {
					GetUserInfoResponse response = (GetUserInfoResponse) request.getResponse();
					if (response != null && response.data != null) {
						baseInfo = response.data;
						fillUserInfo();
					}
				} else {
					handleTaskError(flag, exception);
				}
			}
		});
		startThread(task);
		trackThread(task);
	}

	private void fillUserInfo() {
		if (baseInfo != null) {
			// When there is no display name, the user id is shown in its place.
			if (!TextUtils.isEmpty(baseInfo.showName)) {
				nameText.setText(baseInfo.showName);
			} else if (!TextUtils.isEmpty(baseInfo.userId)) {
				nameText.setText(baseInfo.userId);
			}

			// Sex 0 shows female and 1 shows male; any other value leaves the text blank, and
			// checkInput then asks a useras "1" user to pick one.
			if (baseInfo.sex == 0) {
				sexText.setText("女");
			} else if (1 == baseInfo.sex) {
				sexText.setText("男");
			}

			// If any single part is non-empty, all three parts are copied into the fields
			// together.
			if (!TextUtils.isEmpty(baseInfo.province) || !TextUtils.isEmpty(baseInfo.city)
					|| !TextUtils.isEmpty(baseInfo.area)) {
				province = baseInfo.province;
				city = baseInfo.city;
				area = baseInfo.area;
				addressText.setText(baseInfo.province + " " + baseInfo.city + " " + baseInfo.area);
			}

			if (!TextUtils.isEmpty(baseInfo.mobile)) {
				phoneText.setText(baseInfo.mobile);
			}

			// This is the inverse of the choice dialog mapping. An unknown type leaves the label
			// blank, but identityType still keeps that type.
			identityType = baseInfo.userasUnit;
			if (1 == identityType) {
				identityText.setText(identityOptions[0]);
			} else if (2 == identityType) {
				identityText.setText(identityOptions[1]);
			} else if (3 == identityType) {
				identityText.setText(identityOptions[2]);
			} else if (4 == identityType) {
				identityText.setText(identityOptions[3]);
			} else if (7 == identityType) {
				identityText.setText(identityOptions[4]);
			}

			if (!TextUtils.isEmpty(baseInfo.unit)) {
				companyNameText.setText(baseInfo.unit);
			}

			if (!TextUtils.isEmpty(baseInfo.contactName)) {
				contactText.setText(baseInfo.contactName);
			}
		}
	}

	/**
	 * Unlike the other dialogs, this one is kept and reused. setAddress preloads the current
	 * selection each time the dialog opens.
	 */
	private void showAddressDialog() {
		if (addressDialog == null) {
			addressDialog = new AddressDialog(this);
			addressDialog.setOnAddressSelectListener(new AddressDialog.OnAddressSelectListener() {
				@Override
				public void onAddressSelected(String province, String city, String area) {
					BaseInfoActivity.this.province = province;
					BaseInfoActivity.this.city = city;
					BaseInfoActivity.this.area = area;
					// The three fields are assigned before this check, so they change even when
					// the label does not. An empty city with a province and area, such as ("A",
					// "", "C"), shows "A C". Otherwise both province and area must be present to
					// show all three parts.
					if (TextUtils.isEmpty(BaseInfoActivity.this.city) && !TextUtils.isEmpty(BaseInfoActivity.this.province) && !TextUtils.isEmpty(BaseInfoActivity.this.area)) {
						addressText.setText(BaseInfoActivity.this.province + " " + BaseInfoActivity.this.area);
					} else if(!TextUtils.isEmpty(BaseInfoActivity.this.province) && !TextUtils.isEmpty(BaseInfoActivity.this.area)) {
						addressText.setText(BaseInfoActivity.this.province + " " + BaseInfoActivity.this.city + " " + BaseInfoActivity.this.area);
					}
				}
			});
		}
		addressDialog.setAddress(province, city, area);
		addressDialog.showAtLocation(addressText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	/**
	 * Shows a toast only for the first missing item, in order: address, then name, then sex. Name
	 * and sex are checked only when useras is "1"; all other types pass once an address part
	 * exists.
	 */
	private boolean checkInput() {
		boolean checked = false;
		if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(area)) {
			ToastUtil.show(this, getString(R.string.please_select_address_tip));
		} else {
			if ("1".equals(UserSession.getLoginInfo().useras)) {
				if (TextUtils.isEmpty(nameText.getText().toString())) {
					ToastUtil.show(this, getString(R.string.please_input_name_tip));
				} else if (TextUtils.isEmpty(sexText.getText().toString())) {
					ToastUtil.show(this, getString(R.string.please_select_sex_tip));
				} else {
					checked = true;
				}
			} else {
				checked = true;
			}
		}
		return checked;
	}

	private void saveUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("province", province);
		params.put("city", city);
		params.put("area", area);

		if ("1".equals(UserSession.getLoginInfo().useras)) {
			params.put("trueName", nameText.getText().toString());
			// Reverses the sex labels used in fillUserInfo; any other text sends no sex parameter.
			if ("女".equals(sexText.getText().toString())) {
				params.put("sex", "0");
			} else if ("男".equals(sexText.getText().toString())) {
				params.put("sex", "1");
			}
		} else if ("2".equals(UserSession.getLoginInfo().useras)) {
			params.put("userasUnit", identityType + "");
			params.put("unit", companyNameText.getText().toString());
			params.put("contactName", contactText.getText().toString());
		}
		LogUtil.log(logTag, "mobile = " + phoneText.getText().toString());
		params.put("mobile", phoneText.getText().toString());
		// This is either the session avatar seeded in initViews or the URL set by the latest
		// successful single upload.
		params.put("facePhoto", facePhotoPicker.getResult());

		final ApiRequest modifyInfoRequest = new ApiRequest();
		modifyInfoRequest.setUrl(ApiConfig.getInstance().modifyUserInfoUrl);
		modifyInfoRequest.setParams(params);
		modifyInfoRequest.setResponseClass(BaseResponse.class);
		TaskUtil.TaskThread modifyInfoTask = TaskUtil.createTask(modifyInfoRequest, new TaskUtil.TaskListener() {

			@Override
			public void onComplete(int flag, KyException exception, Bundle b) {
				dismissThreadDialog();
				if (flag == 1) {
					// After the server accepts the change, the same values are pushed into the
					// session, the IM display name and the avatar cache.
					UserSession.setFacePhoto(facePhotoPicker.getResult());
					if ("1".equals(UserSession.getLoginInfo().useras)) {
						UserSession.setShowName(nameText.getText().toString());
					} else if ("2".equals(UserSession.getLoginInfo().useras)) {
						UserSession.setShowName(companyNameText.getText().toString());
					}
					// Uses the same view that sets the show name above, except that any useras
					// other than "2" takes nameText.
					NimManager.updateUserName(("2".equals(UserSession.getLoginInfo().useras) ? companyNameText : nameText).getText().toString());
					UserAvatarStore.saveAvatar(facePhotoPicker.getResult());
					ToastUtil.show(BaseInfoActivity.this, getString(R.string.save_successfully));
				} else {
					handleTaskError(flag, exception);
				}
			}
		});
		trackThread(modifyInfoTask);
		startThread(modifyInfoTask);
	}

	@Override
	protected void onRightTextClick() {
		super.onRightTextClick();
		if (checkInput()) {
			if (imageUploaded) {
				saveUserInfo();
			} else if (imageUploadFailed) {
				ToastUtil.show(this, getString(R.string.upload_image_fail));
			} else if (imageUploading) {
				// save once the pending upload has finished
				saveAfterUpload = true;
				showProgressDialog();
			} else {
				saveUserInfo();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the image picker started in onAddImage, and only the first selected
		// path is uploaded. The original-image flag is read here but not used.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			ArrayList<String> result_list = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
			data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
			if (result_list != null && result_list.size() > 0) {
				imageUploadFailed = false;
				imageUploaded = false;
				imageUploading = true;
				File file = new File(result_list.get(0));
				ImageUploadTool.getInstance().uploadImage(file, null, true, new ImageUploadCallback() {
					@Override
					public void onMultiUploadSuccess(ArrayList<String> urls) {
						LogUtil.log(logTag, "MyImageUploadTool = completes");
						imageUploaded = true;
						imageUploading = false;
					}

					@Override
					public void onSingleUploadSuccess(String url) {
						LogUtil.log(logTag, "MyImageUploadTool = url = " + url);
						// Storing the URL as the picker result makes the next saveUserInfo send it
						// as facePhoto.
						facePhotoPicker.setDefaultImage(url);
						facePhotoPicker.setResult(url);
						imageUploaded = true;
						imageUploading = false;
						// Closes the progress dialog that onRightTextClick showed, then performs
						// the save that was waiting.
						if (saveAfterUpload) {
							dismissProgressDialog();
							saveUserInfo();
						}
					}

					@Override
					public void onUploadFailed() {
						LogUtil.log(logTag, "MyImageUploadTool = fail");
						// This cancels any deferred save and closes its waiting dialog. Later save
						// taps show the failure toast until another image is selected.
						if (saveAfterUpload) {
							dismissProgressDialog();
						}
						imageUploadFailed = true;
						saveAfterUpload = false;
						imageUploading = false;
					}
				});
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			if (!TextUtils.isEmpty(UserSession.getMobile())) {
				phoneText.setText(UserSession.getMobile());
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Authenticated sessions cannot change sex, name or address and get a toast instead.
		// Identity, company, contact, vocational ability and phone stay editable.
		if (baseInfo != null) {
			switch (view.getId()) {
			case R.id.ll_base_info_sex:
				if (!UserSession.isAuthenticated()) {
					showChoiceDialog(1, getString(R.string.sex_select), sexOptions);
				} else {
					ToastUtil.show(BaseInfoActivity.this, R.string.auth_can_not_modify);
				}
				
				break;
			case R.id.ll_base_info_showname:
				if (!UserSession.isAuthenticated()) {
					showEditDialog(1, getString(R.string.name), nameText.getText().toString());
				} else {
					ToastUtil.show(BaseInfoActivity.this, R.string.auth_can_not_modify);
				}
				
				break;
			case R.id.ll_base_info_identity:
				showChoiceDialog(2, getString(R.string.identity_type), identityOptions);
				break;
			case R.id.ll_base_info_company_name:
				showEditDialog(2, getString(R.string.company_name), companyNameText.getText().toString());
				break;
			case R.id.ll_base_info_contact:
				showEditDialog(3, getString(R.string.contact_name), contactText.getText().toString());
				break;
			case R.id.ll_base_info_address:
				if (!UserSession.isAuthenticated()) {
					showAddressDialog();
				} else {
					ToastUtil.show(BaseInfoActivity.this, R.string.auth_can_not_modify);
				}
				
				break;
			case R.id.ll_base_info_vocational_ability:
				openPage(ProfessionActivity.class);
				break;
			case R.id.ll_base_info_phone:
				Intent intent = new Intent();
				// Sends type 3 when the session has no mobile number and type 4 when it has one;
				// request code 1 matches the branch in onActivityResult.
				if (TextUtils.isEmpty(UserSession.getMobile())) {
					intent.putExtra("type", 3);
				} else {
					intent.putExtra("type", 4);
				}
				intent.setClass(BaseInfoActivity.this, BindMobileActivity.class);
				this.startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The right-hand text acts as the save button, and its taps arrive in onRightTextClick.
		setTitleWithRightText(getString(R.string.perfect_info), R.layout.base_info_activity,
				getString(R.string.common_save), false, 0);
		// initViews must run first, because fillUserInfo, called from loadUserInfo's callback,
		// writes into these views and reads identityOptions.
		initViews();
		loadUserInfo();
	}
}
