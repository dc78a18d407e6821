// Stand-in for the runtime of the tool that hid this code's strings. It decodes nothing: it hands its
// argument back as it is, and every NPStringFog.decode("...") call keeps its argument unchanged.
package obfuse;

public class NPStringFog {

    public static String decode(String value) {
        return value;
    }
}
