// Stand-in for an SDK internal that supplies version values (never run by this program).
package appinfo;

import java.util.Map;

public interface VersionInfoSource {
    Map ms();
}
