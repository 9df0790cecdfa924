// Stand-in for the crash collector's error kinds.
package crash;

public enum ErrorType {
    JAVA, ANR, CUSTOM_JAVA
}
