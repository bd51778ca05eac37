/*
 * Maps raw call-log types according to the model string. Models not starting with "LG-", and "LG-"
 * models that end in anything other than L, K or S, get only mapDefaultRecorded, which turns 10
 * into 3 and passes every other value through. "LG-" models ending in L use a table of raw codes,
 * and those ending in K or S use a shorter one; both tables fall back to mapDefaultRecorded for
 * codes they do not list.
 */
package callfilter.calllog;

import android.os.Build;

public class LgTypeMapper implements BlockTypeMapper {
    @Override
    public int mapType(int rawType) {
        String model = Build.MODEL;
        if (!model.startsWith("LG-")) {
            return mapDefaultRecorded(rawType);
        }
        if (model.endsWith("L")) {
            return mapLGL(rawType);
        }
        if (model.endsWith("K") || model.endsWith("S")) {
            return mapLGKS(rawType);
        }
        return mapDefaultRecorded(rawType);
    }

    private static int mapLGKS(int rawType) {
        if (rawType == 16) return 1;
        if (rawType == 4004) return 3;
        return mapDefaultRecorded(rawType);
    }

    private static int mapLGL(int rawType) {
        switch (rawType) {
            case 1111:
                return 2;
            case 1211:
                return 1;
            case 4601:
                return 3;
            case 6501:
                return 1;
            case 6502:
                return 2;
            case 6503:
                return 3;
            case 6504:
                return 3;
            case 6520:
                return 1;
            case 6532:
                return 3;
        }

        return mapDefaultRecorded(rawType);
    }

    private static int mapDefaultRecorded(int rawType) {
        if (rawType == 10) return 3;
        return rawType;
    }
}
