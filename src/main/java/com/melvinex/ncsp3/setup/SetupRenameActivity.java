/*
 * Builds the rename screen. onCreate collects every EquipItem whose ID matches the extra and fills
 * the name field from the first match, and initUI wires the buttons. onResume calls update, which
 * sets the back-button state again. pressSave writes the trimmed name to all collected items,
 * stores it through EquipManager.saveSetting, and then closes the screen the same way Cancel does.
 */
package com.melvinex.ncsp3.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

/**
 * Renames the item whose ID the edit list passes as "ItemID". An item can stand in more than one
 * list (the awning light is both a light and an awning item), so every item with that ID takes the
 * new name. Saving or leaving returns to the list that opened this screen.
 */
public class SetupRenameActivity extends BaseActivity {
	private EditText medtName;
	/**
	 * Filled once in onCreate and read by pressSave. An empty list leaves the field blank and
	 * makes Save just close the screen.
	 */
	private ArrayList<EquipItem> mItems = new ArrayList<EquipItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewIndex(SETUP_RENAME_VIEW);
		setContentView(LayoutManager.getSetupRenameLayout());

		String strID = getIntent().getStringExtra("ItemID");
		ArrayList<ArrayList<EquipItem>> lists = EquipManager.getInstance().getItems();
		// A missing extra or a null set of lists skips the search, so mItems stays empty.
		if (strID != null && lists != null) {
			for (ArrayList<EquipItem> list : lists) {
				for (EquipItem item : list) {
					if (strID.equals(item.getID()))
						mItems.add(item);
				}
			}
		}

		medtName = (EditText) findViewById(R.id.edtName);
		if (!mItems.isEmpty()) {
			// The first match supplies the starting text.
			medtName.setText(mItems.get(0).getName());
			// Puts the caret after the text, so typing adds to the current name.
			medtName.setSelection(medtName.getText().length());
		}

		TextView txtTitle = (TextView) findViewById(R.id.textTitle);
		txtTitle.setText(getResources().getString(R.string.Edit));

		initUI();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		update();
	}

	private void initUI() {
		Button btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToHome();
			}
		});

		Button btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToInfo();
			}
		});

		Button btnWarning = (Button) findViewById(R.id.btnWarningLight);
		setWarningLightButton(btnWarning);
		decorateWarningButton(btnWarning);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		// btnBack gets no click listener here; only its state is set, and update() sets it again
		// on each resume. Going back is done by btnBack2 and Cancel.
		setBackButtonState(btnBack);

		Button btnBack2 = (Button) findViewById(R.id.btnBack2);
		btnBack2.setBackgroundResource(R.drawable.buttonback);
		btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressBack();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressBack();
			}
		});

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressSave();
			}
		});
	}

	@Override
	public void update() {
		super.update();
		Button btnBack = (Button) findViewById(R.id.btnBack);
		setBackButtonState(btnBack);
	}

	/**
	 * A blank name keeps the old one.
	 */
	private void pressSave() {
		// Trimming makes a name of only spaces count as blank: "   " becomes length 0.
		String strName = medtName.getText().toString().trim();
		if (strName.length() > 0 && !mItems.isEmpty()) {
			for (EquipItem item : mItems)
				item.setName(strName);
			// Saved once after the loop, and only when a name was applied.
			EquipManager.getInstance().saveSetting();
		}
		// Closes whether or not anything was saved.
		pressBack();
	}

	private void pressBack() {
		finish();
		// Zero animation ids make the screen close without a transition, the same for every way
		// out.
		overridePendingTransition(0, 0);
	}
}
