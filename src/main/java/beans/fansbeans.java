/*
 * Carries one row of four values: an int image id, a name, a level string and an int. The
 * constructor takes them in that order, and getter and setter pairs store and return them
 * unchanged.
 */
package beans;

public class fansbeans {

	public static class RowItem {

		private int fa_face_img; // 头像
		private String fa_contact_name; // 昵称
		private String fa_txt_level;
		private int fa_checklist;

		public RowItem(int fa_face_img, String fa_contact_name,String fa_txt_level,int fa_checklist) {

			this.fa_face_img = fa_face_img;
			this.fa_contact_name = fa_contact_name;
			this.fa_txt_level = fa_txt_level;
			this.fa_checklist = fa_checklist;
		}
		public int getfa_face_img() {
			return fa_face_img;
		}
		public void setfa_face_img(int fa_face_img) {
			this.fa_face_img = fa_face_img;
		}
		public String getfa_contact_name() {
			return fa_contact_name;
		}
		public void setfa_contact_name(String fa_contact_name) {
			this.fa_contact_name = fa_contact_name;
		}
		/**
		 * These accessors are named fa_leveltxt, but they read and write the fa_txt_level field.
		 */
		public String getfa_leveltxt() {
			return fa_txt_level;
		}
		public void setfa_leveltxt(String fa_txt_level) {
			this.fa_txt_level = fa_txt_level;
		}
		public int getfa_checklist() {
			return fa_checklist;
		}
		public void setfa_checklist(int fa_checklist) {
			this.fa_checklist = fa_checklist;
		}


	}

}
