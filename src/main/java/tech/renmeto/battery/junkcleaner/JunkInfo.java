package tech.renmeto.battery.junkcleaner;

/**
 * One junk file found on storage, with its size in bytes and path.
 */
public class JunkInfo {
    private static final String TAG = "JunkInfo";

    public static final int JUNK_TYPE_UNKNOWE = 0;
    public static final int JUNK_TYPE_SYSTEM_CACHE = 1;
    public static final int JUNK_TYPE_APP_CACHE = 2;

    public String name;

    public String mPackageName;

    public long mSize;       // file size
    public int type;         // should  be one of  JUNK_TYPE_UNKNOWE, JUNK_TYPE_SYSTEM_CACHE, JUNK_TYPE_APP_CACHE
    public String mPath;

    /**
     * New items start checked, so they are cleaned unless the user unchecks them.
     */
    public boolean mIsChecked = true;  //whether be marked to be cleaned up

    @Override
       public String toString() {
           StringBuilder sb = new StringBuilder();
           sb.append("SubItem[" + super.toString() + "]");

           return sb.toString();
       }
}
