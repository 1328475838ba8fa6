package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable paper: c question count, d description, t type, s score, n name, l entries (type 0
 * entries are group headers). The parcel carries c, t, s, d, n and then l, in that order.
 */
public class ExamPaper implements Parcelable
{
    public int c;
    public String d;
    public int t;
    public float s;
    public String n;
    public List<Question> l;

    /**
     * Must be public, static and named CREATOR for the Parcelable framework to find it.
     */
    public static final Parcelable.Creator<ExamPaper> CREATOR = new Parcelable.Creator<ExamPaper>() {
        
        @Override
        public ExamPaper createFromParcel(Parcel parcel) {
            return new ExamPaper(parcel);
        }
        
        @Override
        public ExamPaper[] newArray(int size) {
            return new ExamPaper[size];
        }
    }
    ;
    
    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }
    
    /**
     * Empty constructor, for filling a paper field by field.
     */
    public ExamPaper() {
    }

    public ExamPaper(Parcel in)
    {
        // Fields must be read in exactly the order writeToParcel writes them. Reordering either
        // side misreads every field after the change.
        this.c = in.readInt();
        this.t = in.readInt();
        this.s = in.readFloat();
        this.d = in.readString();
        this.n = in.readString();
        // A fresh list, so l is never null after reading, even if the writer's list was null.
        this.l = new ArrayList<>();
        // Question's class loader is passed so the list entries can be rebuilt as Question
        // objects.
        in.readList(l, Question.class.getClassLoader());
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.c);
        out.writeInt(this.t);
        out.writeFloat(this.s);
        out.writeString(this.d);
        out.writeString(this.n);
        out.writeList(this.l);
    }
}
