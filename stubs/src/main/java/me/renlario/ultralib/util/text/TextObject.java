// Stand-in for UltraLib: a piece of a Text, with its type (0 a literal String, 1 a Placeholder,
// others as the Text's subclass adds them).
package me.renlario.ultralib.util.text;

public class TextObject {

    private final int type;
    private final Object object;

    public TextObject(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
