package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable exam sheet. The parcel carries rank, attempts, errors, durationSec, title and then
 * items, in that order.
 */
public class ExamSheet implements Parcelable
{
    public String title;
    public int rank;
    public int durationSec;
    public int attempts;
    public List<unnamed.ExamItem> items;
    public int errors;

    public static final Parcelable.Creator<unnamed.ExamSheet> CREATOR = new Parcelable.Creator<unnamed.ExamSheet>() {
        
        @Override
        public unnamed.ExamSheet createFromParcel(Parcel parcel) {
            return new unnamed.ExamSheet(parcel);
        }
        
        @Override
        public unnamed.ExamSheet[] newArray(int size) {
            return new unnamed.ExamSheet[size];
        }
    }
    ;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public ExamSheet(Parcel in)
    {
        // Fields must be read in exactly the order writeToParcel writes them. Reordering either
        // side misreads every field after the change.
        this.rank = in.readInt();
        this.attempts = in.readInt();
        this.errors = in.readInt();
        this.durationSec = in.readInt();
        this.title = in.readString();
        this.items = new ArrayList<>();
        // ExamItem's class loader is passed so the list entries can be rebuilt as ExamItem
        // objects.
        in.readList(items, ExamItem.class.getClassLoader());
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.rank);
        out.writeInt(this.attempts);
        out.writeInt(this.errors);
        out.writeInt(this.durationSec);
        out.writeString(this.title);
        out.writeList(this.items);
    }
}
