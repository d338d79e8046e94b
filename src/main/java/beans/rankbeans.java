/*
 * Stores one ranking row: a string id, an int image id, a name, a coin count held both as an int
 * and as a separate string, and an int rk_addfollow. The constructor takes them in that order, and
 * each has a plain getter and setter with no checks.
 */
package beans;

public class rankbeans {

	/**
	 * 
	 * note 列表beans 对象
	 */
	public static class RowItem {

		private String rk_id; 	//ID
		private int rk_face_img; 	//头像
		private String rk_contact_name; // 昵称
		private int rk_coins; 
		/**
		 * Kept apart from rk_coins. Setting either one never updates the other, so callers must
		 * keep the two in step themselves.
		 */
		private String rk_coinstxt; 
		private int rk_addfollow;

		public RowItem(String rk_id, int rk_face_img, String rk_contact_name, int rk_coins,String rk_coinstxt,int rk_addfollow) {
			this.rk_id = rk_id;
			this.rk_face_img = rk_face_img;
			this.rk_contact_name = rk_contact_name;
			this.rk_coins = rk_coins;
			this.rk_coinstxt = rk_coinstxt;
			this.rk_addfollow = rk_addfollow;
		}

		public String getrk_id() {
			return rk_id;
		}

		public void setrk_id(String rk_id) {
			this.rk_id = rk_id;
		}
		public int getrk_face_img() {
			return rk_face_img;
		}

		public void setrk_face_img(int rk_face_img) {
			this.rk_face_img = rk_face_img;
		}

		public String getrk_contact_name() {
			return rk_contact_name;
		}

		public void setrk_contact_name(String rk_contact_name) {
			this.rk_contact_name = rk_contact_name;
		}


		public int getrk_coins() {
			return rk_coins;
		}

		public void setrk_coins(int rk_coins) {
			this.rk_coins = rk_coins;
		}
		public String getrk_coinstxt() {
			return rk_coinstxt;
		}

		public void setrk_coinstxt(String rk_coinstxt) {
			this.rk_coinstxt = rk_coinstxt;
		}

		public int getrk_addfollow() {
			return rk_addfollow;
		}

		public void setrk_addfollow(int rk_addfollow) {
			this.rk_addfollow = rk_addfollow;
		}


	}
}
