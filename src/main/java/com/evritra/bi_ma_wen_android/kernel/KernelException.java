/*
 * Checked exception carrying a numeric error id alongside its message, read back by getErrCode.
 */
package com.evritra.bi_ma_wen_android.kernel;

public class KernelException extends Exception {

	private static final long serialVersionUID = -1746394987507445017L;

	private int mErrId = 0;

	public KernelException(int nErrId, String szExp) {
		super(szExp);
		mErrId = nErrId;
	}

	public int getErrCode() {
		return mErrId;
	}
}
