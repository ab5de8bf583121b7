// Stand-in for the outside wrapper that is told of a changed preference; it keeps the last one.
package K2;

public final class a_2 {
    public String changedName;
    public String changedValue;

    public void changed(String name, String value) {
        changedName = name;
        changedValue = value;
    }
}
