/*
 * Tests of the service address pages reached from the me page's row 1007. The tests add addresses
 * through the form and its city and district pickers, edit one, make it the default and delete the
 * other. They also check that a malformed phone is refused and that forms remade by the system
 * keep what was typed and picked. fill drives the add form up to its picked area, and add also
 * saves it. waitRow waits until the list is on top and one row ends with the address and carries
 * the mark [默认地址] or [服务地点].
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.AccountJobsTest;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentCity;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;

import org.junit.Test;

import java.util.concurrent.Callable;

public class AddressesTest extends AccountJobsTest {
	@Test
	public void addsEditsMakesDefaultAndDeletesAddresses() {
		String phone = login();
		meRow(1007);
		final AddressGuanLi list = waitTop(AddressGuanLi.class);
		add(list, "张三", phone, "长宁路1号");
		// The first address saved is the default, and later ones are marked 服务地点.
		waitRow(list, 0, "长宁路1号", "[默认地址]");
		add(list, "李四", phone, "淮海路2号");
		waitRow(list, 1, "淮海路2号", "[服务地点]");

		// edit the second one; leaving with unsaved edits asks first
		tapRow(list, R.id.address_list, 1);
		ModifyContactInfo edit = waitTop(ModifyContactInfo.class);
		type(edit, R.id.addr_edit, "淮海路3号");
		// back on the area picker over the form closes only the picker
		click(edit, R.id.ll_chaddress);
		waitRow((AdapterView<?>) view(waitTop(FragmentCity.class), R.id.ID_LIST_VIEW), "上海");
		// The first back press, on the city picker over the form, must close only the picker: no
		// alert is shown and the edit form is back on top.
		mActivity.onBackPressed();
		idle();
		assertEquals(null, shownAlert());
		assertTrue(edit == top());
		// A second back press with an unsaved edit asks the give_up_edit question. The negative
		// answer keeps the form open.
		mActivity.onBackPressed();
		idle();
		assertEquals(mActivity.getString(R.string.give_up_edit), answerAlert(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(edit == top());
		click(edit, R.id.tv_glcl);
		waitRow(list, 1, "淮海路3号", "[服务地点]");

		// make it the default: the server lists the default first
		tapRow(list, R.id.address_list, 1);
		click(waitTop(ModifyContactInfo.class), R.id.set_defalut_car);
		waitRow(list, 0, "淮海路3号", "[默认地址]");
		waitRow(list, 1, "长宁路1号", "[服务地点]");

		// delete the other one
		tapRow(list, R.id.address_list, 1);
		click(waitTop(ModifyContactInfo.class), R.id.del_contacter);
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		waitFor("one address", new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs both the list back on top and a single row left, since the delete
				// returns there only after the alert.
				return list == top() && rows(list, R.id.address_list) == 1;
			}
		});
		assertEquals("删除成功", toast());
	}

	@Test
	public void refusesAMalformedPhone() {
		login();
		meRow(1007);
		AddressGuanLi list = waitTop(AddressGuanLi.class);
		// This 11-digit number must be refused with a toast, with the add form kept on top.
		ShangMenAddress add = fill(list, "王五", "23456789012", "南京路5号");
		click(add, R.id.tv_glcl);
		waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "电话号码输入有误，请重新输入".equals(toast());
			}
		});
		assertTrue(add == top());
	}

	@Test
	public void rebuiltFormsStillAddASecondAddressAndEditTheirOwn() {
		String phone = login();
		meRow(1007);
		add(waitTop(AddressGuanLi.class), "张三", phone, "长宁路1号");
		waitRow(waitTop(AddressGuanLi.class), 0, "长宁路1号", "[默认地址]");
		click(waitTop(AddressGuanLi.class), R.id.ll_tjcl);
		waitTop(ShangMenAddress.class);
		// The add form is remade before anything is typed into it, so the fields are filled on the
		// new instance.
		rebuild();
		ShangMenAddress add = waitTop(ShangMenAddress.class);
		type(add, R.id.contacter_edit, "李四");
		type(add, R.id.number_edit, phone);
		type(add, R.id.addr_edit, "淮海路2号");
		click(add, R.id.ll_chaddress);
		tapRow(waitTop(FragmentCity.class), R.id.ID_LIST_VIEW, 0);
		waitRow((AdapterView<?>) view(waitTop(FragmentDistrict.class), R.id.ID_LIST_VIEW), "徐汇区");
		// The remake happens while the district picker is open. The district picked afterwards
		// must still reach the remade add form's area field.
		rebuild();
		tapRow(waitTop(FragmentDistrict.class), R.id.ID_LIST_VIEW, 0);
		add = waitTop(ShangMenAddress.class);
		assertTrue(text(add, R.id.tv_dzxq).length() > 0);
		click(add, R.id.tv_glcl);
		AddressGuanLi list = waitTop(AddressGuanLi.class);
		waitRow(list, 0, "长宁路1号", "[默认地址]");
		waitRow(list, 1, "淮海路2号", "[服务地点]");

		tapRow(list, R.id.address_list, 1);
		String area = text(waitTop(ModifyContactInfo.class), R.id.tv_dzxq);
		// The edit form's area and contact name must be the same after the remake as before.
		rebuild();
		ModifyContactInfo edit = waitTop(ModifyContactInfo.class);
		assertEquals(area, text(edit, R.id.tv_dzxq));
		assertEquals("李四", text(edit, R.id.contacter_edit));
	}

	private ShangMenAddress fill(AddressGuanLi list, String name, String phone, String address) {
		click(list, R.id.ll_tjcl);
		ShangMenAddress add = waitTop(ShangMenAddress.class);
		type(add, R.id.contacter_edit, name);
		type(add, R.id.number_edit, phone);
		type(add, R.id.addr_edit, address);
		click(add, R.id.ll_chaddress);
		tapRow(waitTop(FragmentCity.class), R.id.ID_LIST_VIEW, 0);
		tapRow(waitTop(FragmentDistrict.class), R.id.ID_LIST_VIEW, 0);
		waitTop(ShangMenAddress.class);
		// A non-empty area text shows the picked city and district reached the form.
		assertTrue(text(add, R.id.tv_dzxq).length() > 0);
		return add;
	}

	private void add(AddressGuanLi list, String name, String phone, String address) {
		click(fill(list, name, phone, address), R.id.tv_glcl);
	}

	/** Waits until the list is on top and its row shows the address and the mark. */
	private void waitRow(final AddressGuanLi list, final int i, final String address, final String mark) {
		waitFor(address, new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = (ListView) view(list, R.id.address_list);
				// A page other than the list on top, or fewer than i+1 rows, returns false and the
				// wait keeps polling.
				if (list != top() || lv.getAdapter().getCount() <= i) {
					return false;
				}
				View row = lv.getAdapter().getView(i, null, lv);
				// The address only needs to end the row text, while the mark must match exactly.
				return ((TextView) row.findViewById(R.id.tv_ddfwdz)).getText().toString().endsWith(address)
						&& mark.equals(((TextView) row.findViewById(R.id.hint_txt_id)).getText().toString());
			}
		});
	}
}
