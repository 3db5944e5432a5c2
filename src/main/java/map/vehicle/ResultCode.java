/*
 * Derives a code from flag and level: 101 when flag is 0 and level is 3, otherwise level itself;
 * for example (0,3) gives 101, (1,3) gives 3 and (0,2) gives 2.
 */
package map.vehicle;

public class ResultCode {

    private int flag;

    private int level;

    private final int defaultCode = 101;

    public ResultCode(int flag, int level) {
        this.flag = flag;
        this.level = level;
    }

    private boolean isLevelThree(){
        if (level == 3){
            return true;
        }
        return false;
    }

    private boolean isFlagClear(){
        if (flag == 0){
            return true;
        }
        return false;
    }

    public int getCode() {
        if (isFlagClear() && isLevelThree()){
            return defaultCode;
        }
        return level;
    }
}
