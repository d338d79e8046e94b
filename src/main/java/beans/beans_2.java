/*
 * Holds one list row as an int image id plus three strings. The constructor sets all four, and
 * each has its own getter and setter with no checks, so null strings are kept as given.
 */
package beans;

public class beans_2 {
	/**
	 * 
	 * note 列表beans 对象
	 */
	 public static class RowItem {
	    	private int imageId;	//头像
	        private String chats_c;  //昵称
	        private String chats_m;
	        private String chats_t;

	        public RowItem(int imageId, String chats_c, String chats_m,String chats_t) {
	            this.imageId = imageId;
	            this.chats_c = chats_c;
	            this.chats_m = chats_m;
	            this.chats_t = chats_t;
	           
	        }
	        public int getImageId() {
	            return imageId;
	        }
	        public void setImageId(int imageId) {
	            this.imageId = imageId;
	        }
	        public String getchats_c() {
	            return chats_c;
	        }
	        public void setchats_c(String chats_c) {
	            this.chats_c = chats_c;
	        }
	        public String getchats_m() {
	            return chats_m;
	        }
	        public void setchats_m(String chats_m) {
	            this.chats_m = chats_m;
	        }

	        public String getchats_t() {
	            return chats_t;
	        }

	        public void setchats_t(String chats_t) {
	            this.chats_t = chats_t;
	        }

	        @Override
	        public String toString() {
	            // Only chats_c and chats_m appear, joined by a newline, while chats_t and imageId
	            // are left out. For chats_c "Ann" and chats_m "Hi" the result is "Ann\nHi", and a
	            // null field prints as the text "null".
	            return chats_c + "\n" + chats_m;
	        }
	    }
	 

}
