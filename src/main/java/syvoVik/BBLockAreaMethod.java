/*
 * Lock targets for tag memory areas, each with an integer code that valueOf(int) maps back.
 */
package syvoVik;

public enum BBLockAreaMethod {

	/** EPC区锁定 */
	LockEPCArea(0),

	/** USER区锁定 */
	LockUSERArea(1),

	/** 访问密码锁定 */
	LockAccessPassword(2),

	/** 销毁密码锁定 */
	LockKillPassword(3),

	/** TID区锁定 */
	LockTIDArea(4);

	private int val;

	private BBLockAreaMethod(int v) {
		this.val = v;
	}

	public int getValue() {
		return val;
	}

	/**
	 * Returns null for any code outside 0–4. This overload sits beside the enum's built-in
	 * valueOf(String).
	 */
	public static BBLockAreaMethod valueOf(int v) {
		switch (v) {
		case 0:
			return LockEPCArea;
		case 1:
			return LockUSERArea;
		case 2:
			return LockAccessPassword;
		case 3:
			return LockKillPassword;
		case 4:
			return LockTIDArea;
		}
		return null;
	}
}
