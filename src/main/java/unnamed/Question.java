package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One question as the server sends it (short JSON keys), plus the user's state kept with it. Type
 * t: 0 group header, 1 single, 2 multiple, 3 indefinite, 4 true/false, 5 Q&A, 6 fill-in.
 */
public class Question implements Parcelable {
    public int i;
    public int t;
    public String q;
    public String m;
    // Never null: callers add the true/false options without checking.
    public List<String> o = new ArrayList<>();
    public String a;
    public String j;
    public int e;
    // Points of the question; on a header, the points per right option of the questions below.
    public float s;

    public int rs;
    public String ua;
    public boolean va;
    public boolean uf;
    public String un;

    public short questionIndex;
    public int groupIndex;

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel parcel) {
            return new Question(parcel);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public Question() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side alone
     * misreads every later field.
     */
    public Question(Parcel in) {
        i = in.readInt();
        t = in.readInt();
        q = in.readString();
        m = in.readString();
        // readStringList fills the existing list, which is why o must already be non-null when
        // this runs.
        in.readStringList(o);
        a = in.readString();
        j = in.readString();
        e = in.readInt();
        s = in.readFloat();
        rs = in.readInt();
        ua = in.readString();
        va = in.readInt() != 0;
        uf = in.readInt() != 0;
        un = in.readString();
        // This was written as an int from a short, so the cast back loses nothing.
        questionIndex = (short) in.readInt();
        groupIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(i);
        out.writeInt(t);
        out.writeString(q);
        out.writeString(m);
        out.writeStringList(o);
        out.writeString(a);
        out.writeString(j);
        out.writeInt(e);
        out.writeFloat(s);
        out.writeInt(rs);
        out.writeString(ua);
        out.writeInt(va ? 1 : 0);
        out.writeInt(uf ? 1 : 0);
        out.writeString(un);
        out.writeInt(questionIndex);
        out.writeInt(groupIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isMultiple() {
        // Indefinite (3) questions are answered like multiple choice.
        return t == 2 || t == 3;
    }

    /**
     * 0 unanswered, 1 right (exact match with a), 2 wrong.
     */
    public int getStat() {
        if (ua == null) {
            return 0;
        }
        // If a is null, any answer counts as wrong, not unanswered.
        return ua.equals(a) ? 1 : 2;
    }
}
