/*
 * Builds and shows modal dialogs from a context: single-button alert and information notices, and
 * two-button confirmations labelled Yes/No or OK/Cancel. Every dialog is non-cancelable, so the
 * user must press a button to dismiss it. Overloads without listeners pass null, so that button
 * only closes the dialog. All confirmation variants go through showConfirmDialog, with a flag that
 * chooses the button labels.
 */
package jp.co.dradelor.gweb.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import jp.co.dradelor.gweb.reinforcement.ybm.R;

public class MessageDialog {
	public static void showAlertDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage) {
		showAlertDialog(pContext, pTitle, pMessage, null);
	}

	public static void showAlertDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage,
			OnClickListener pPositive) {
		// The warning icon sets this apart from the information dialog; the single neutral OK
		// button runs pPositive.
		new AlertDialog.Builder(pContext)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(pTitle)
			.setMessage(pMessage)
			.setNeutralButton(R.string.common_alert_btn_ok, pPositive)
			.show();
	}

	public static void showInformationDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage) {
		showInformationDialog(pContext, pTitle, pMessage, null);
	}

	public static void showInformationDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage,
			OnClickListener pPositive) {
		new AlertDialog.Builder(pContext)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(pTitle)
			.setMessage(pMessage)
			.setNeutralButton(R.string.common_alert_btn_ok, pPositive)
			.show();
	}

	public static void showConfirmYesDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage,
			OnClickListener pPositive) {
		// With no negative listener, the No button only dismisses the dialog.
		showConfirmDialog(
				pContext,
				true,
				pTitle,
				pMessage,
				pPositive,
				null);
	}

	public static void showConfirmYesDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage,
			OnClickListener pPositive,
			OnClickListener pNegative) {
		showConfirmDialog(
				pContext,
				true,
				pTitle,
				pMessage,
				pPositive,
				pNegative);
	}

	public static void showConfirmOkDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage,
			OnClickListener pPositive) {
		// This works like the Yes variant, but the buttons read OK and Cancel.
		showConfirmDialog(
				pContext,
				false,
				pTitle,
				pMessage,
				pPositive,
				null);
	}

	public static void showConfirmOkDialog(Context pContext,
			CharSequence pTitle,
			CharSequence pMessage,
			OnClickListener pPositive,
			OnClickListener pNegative) {
		showConfirmDialog(
				pContext,
				false,
				pTitle,
				pMessage,
				pPositive,
				pNegative);
	}

	/**
	 * pIsYesnoDialog picks the Yes/No labels when true and OK/Cancel when false. The listeners
	 * stay bound to the positive and negative buttons either way.
	 */
	private static void showConfirmDialog(Context pContext,
			boolean pIsYesnoDialog,
			CharSequence pTitle,
			CharSequence pMessage,
			OnClickListener pPositive,
			OnClickListener pNegative) {
		// Confirmations use the information icon, not the alert one.
		new AlertDialog.Builder(pContext)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(pTitle)
			.setMessage(pMessage)
			.setPositiveButton(
					pIsYesnoDialog
						? R.string.common_alert_btn_yes
						: R.string.common_alert_btn_ok,
					pPositive)
			.setNegativeButton(
					pIsYesnoDialog
						? R.string.common_alert_btn_no
						: R.string.common_alert_btn_cancel,
					pNegative)
			.show();
	}
}
