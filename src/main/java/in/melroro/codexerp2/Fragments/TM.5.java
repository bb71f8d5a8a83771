package in.melroro.codexerp2.Fragments;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.adapters.TMitemAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.PricelistPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;
import in.melroro.codexerp2.popups.StatePopup;
import in.melroro.codexerp2.popups.StockLocationPopup;

public class TM extends MyPage {

	public static String TAG = "TM ";
	public DataTransaction defaultvalues;
	long vouchertypeid = 0;
	long accountto = 0;
	double balanceamount;
	String gstinrequired;
	Table rec_details = new Table();

	// Form views
	SMSPartyPopup txtpartyname;
	StatePopup txtstate;
	StockLocationPopup txtstocklocation;
	EditText txtpartygstin, txtremark, txtbilledtoname, txtbilledtoaddress, txtbilledtosalestaxno;
	EditText txtfinalamount;
	TMitemAdapter tmitemAdapter;
	PricelistPopup txtpricelist;
	Bundle parameter;

	/**
	 * Runs the checks in a fixed order and stops at the first failure, which shows one warning and
	 * returns false. True comes back only when every check passes.
	 */
	public boolean validate() {
		Log.d(TAG, "dtpdot" + parameter.getLong("dot"));

		// The transaction date may equal either bound of codex_datefrom..codex_dateto; only dates
		// strictly outside that range are rejected.
		if (parameter.getLong("dot") < MyApplication.codex_datefrom) {
			app.showWarning("Transaction date cannot be less than " + MyDate.toFormatedString(MyApplication.codex_datefrom, "dd/MMM/yy"));
			return false;
		}

		if (parameter.getLong("dot") > MyApplication.codex_dateto) {
			app.showWarning("Transaction date cannot be greate than " + MyDate.toFormatedString(MyApplication.codex_dateto, "dd/MMM/yy"));
			return false;
		}

		if (parameter.getLong("billdate") < MyApplication.codex_datefrom) {
			app.showWarning("Bill date is less than  "+MyDate.toFormatedString(MyApplication.codex_datefrom, "dd/MMM/yy"));
			return false;
		}
		if (parameter.getLong("billdate") > MyApplication.codex_dateto) {
			app.showWarning("Bill date is greater than  "+MyDate.toFormatedString(MyApplication.codex_dateto, "dd/MMM/yy"));
			return false;
		}

		// The flag is trimmed and upper-cased, so " y " also makes the state required.
		if (defaultvalues.getData("vouchertype", 0, "statemandatory").trim().toUpperCase().equals("Y")) {
			if (txtstate.selected_id == 0) {
				app.showWarning("State Cannot Be Null.");
				txtstate.requestFocus();
				return false;
			}
		}

		if (accountto == 0) {
			app.showWarning("Account posting information missing.Check voucher type.");
			return false;
		}

		DataTransaction td = new DataTransaction();
		td = tmitemAdapter.getdata_td();
		long rc = td.getRecordCount("td");
		boolean item_exists = false;

		// A stock location is needed only when at least one row holds an item; rows that post only
		// to an account do not need one.
		for (int i = 0; i < rc; i++) {
			if (td.getDataLong("td", i, "itemid") != 0) {
				item_exists = true;
				break;
			}
		}

		if (txtstocklocation.selected_id == 0 && item_exists == true) {
			app.showWarning("Stock location information missing.");
			txtstocklocation.requestFocus();
			return false;
		}

		if (vouchertypeid == 0) {
			app.showWarning("Vouchertype information missing.Check vouchertype.");
			return false;
		}

		if (txtpartyname.selected_id == 0) {
			app.showWarning("Party information missing.");
			txtpartyname.requestFocus();
			return false;
		}

		if (defaultvalues.getData("vouchertype", 0, "pl_mandatory").trim().toUpperCase().equals("Y")) {
			if (txtpricelist.selected_id == 0) {
				app.showWarning("Please Select Price List.It Is Mandatory.");
				txtpricelist.requestFocus();
				return false;
			}
		}

		// Validate Billing Information
		if (txtbilledtoname.getText().toString().equals("") == false && txtbilledtoaddress.getText().toString().trim().equals("")) {
			// The name is tested without trimming, so a name of only spaces still requires an
			// address.
			app.showWarning("Billing Address is Missing");
			txtbilledtoaddress.requestFocus();
			return false;
		}

		// Validate GSTIN
		if (gstinrequired.equals("Y")) {
			// When a billed-to name is given, the billing tax number replaces the party GSTIN as
			// the field being checked. A gstinrequired value other than "Y" or "N" skips both
			// GSTIN checks.
			if (txtbilledtoname.getText().toString().equals("") == false) {
				if (txtbilledtosalestaxno.getText().toString().trim().equals("")) {
					app.showWarning("Billing Details GSTIN Missing.");
					txtbilledtosalestaxno.requestFocus();
					return false;
				}
			} else {
				if (txtpartygstin.getText().toString().trim().equals("")) {
					app.showWarning("Party Sales GSTIN Missing.");
					txtpartygstin.requestFocus();
					return false;
				}
			}
		}

		if (gstinrequired.equals("N")) {
			if (txtbilledtoname.getText().toString().equals("") == false) {
				if (txtbilledtosalestaxno.getText().toString().trim().equals("") == false) {
					app.showWarning("Billing Details GSTIN Present.");
					txtbilledtosalestaxno.requestFocus();
					return false;
				}
			} else {
				if (txtpartygstin.getText().toString().trim().equals("") == false) {
					app.showWarning("Party GSTIN Present.");
					txtpartygstin.requestFocus();
					return false;
				}
			}
		}
		// ASSIGNED STATE IS NOT EQUAL TO THE SELECTED STATE

		if (defaultvalues.getDataLong("vouchertype", 0, "validate_state") != 0) {
			// Code -3 means the company state, -2 means outside India (no state selected), -1
			// means any state except the company's, and a positive value must match exactly. Zero
			// means there is no restriction.
			long assignedstate = defaultvalues.getDataLong("vouchertype", 0, "validate_state");
			if (assignedstate == -3) {
				// own state
				if (txtstate.selected_id != MyApplication.codex_stateid) {
					app.showWarning("Only Allow To Compnay State: " + MyApplication.codex_statename);
					return false;
				}
			} else if (assignedstate == -2) {
				// outside india
				if (txtstate.selected_id != 0) {
					app.showWarning("Only Allow To Outside India.");
					return false;
				}
			} else if (assignedstate == -1) {
				// other than home state
				if (txtstate.selected_id == MyApplication.codex_stateid) {
					app.showWarning("Only Allow To Other Than Compnay State");
					return false;
				}
			} else if (txtstate.selected_id != assignedstate) {
				app.showWarning("Only Allow To " + defaultvalues.getData("vouchertype", 0, "validate_statename"));
				return false;
			}
		}

		// VALIDATE REMARK
		if (defaultvalues.getDataLong("vouchertype", 0, "remark_mandatory") == 1) {
			if (txtremark.getText().toString().trim().equals("")) {
				app.showWarning("Remark Mandatory");
				txtremark.requestFocus();
				return false;
			}
		}

		// Only rows with an item or an account are checked. A quantity of zero passes. The row
		// numbers in the warnings are zero-based.
		for (int i = 0; i < rc; i++) {
			if (td.getDataLong("td", i, "itemid") != 0 || td.getDataLong("td", i, "accountid") != 0) {
				if (td.getDataLong("td", i, "qty") < 0) {
					app.showWarning("Qty Invalid.");
					return false;
				}

				if (td.getDataLong("td", i, "itemid") != 0 && td.getDataLong("td", i, "qty_unit") == 0) {
					app.showWarning("Unit Invalid At Row " + String.valueOf(i));
					return false;
				}

				if (td.getDataLong("td", i, "itemid") != 0 && td.getDataLong("td", i, "rate") < 0) {
					app.showWarning("Rate Invalid  At Row " + String.valueOf(i));
					return false;
				}

				// The same final amount is read for every row. Empty or non-numeric text throws
				// NumberFormatException here.
				double amt = Double.parseDouble(txtfinalamount.getText().toString());
				if (td.getDataLong("td", i, "itemid") != 0 && amt < 0) {
					app.showWarning("Amount Invalid At Row " + String.valueOf(i));
					return false;
				}
			}
		}

		if (rec_details.recordCount() > 0) {
			Double recivedAmount = 0.0;
			DataTransaction rec = new DataTransaction();
			rec.addTable("rec_details", rec_details);
			for (int i = 0; i < rec_details.recordCount(); i++) {
				recivedAmount += rec.getDataDouble("rec_details", i, "amount");
			}
			// Equality is allowed. For example, receipts of 300 and 250 against a balance of 500
			// total 550 and are rejected.
			if (recivedAmount > balanceamount) {
				app.showWarning("Total Recived Amount Greater than Balance Amount");
				return false;
			}
		}

		return true;
	}
}
