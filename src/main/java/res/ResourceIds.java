package res;

/**
 * View ids, by the names the code reads.
 * Not final, so reads see the current value rather than a compile-time constant.
 */
public abstract class ResourceIds
{
    public static int
        blockUserOfPhoto = R.id.radio_block_user,
        menuReport = R.id.menuReport,
        photoImage = R.id.photoImage,
        photoInfoLayer = R.id.photoInfoLayer,
        photoRemark = R.id.photoRemark,
        photoRemarkCopy = R.id.photoRemarkCopy,
        photoTime = R.id.photoTime,
        photoUploader = R.id.photoUploader,
        photoViewPager = R.id.photoViewPager,
        reportPhoto = R.id.radio_report_review,
        reportUserOfPhoto = R.id.radio_report_user,
        updateBottomButton = R.id.updateBottomButton,
        updateImage = R.id.updateImage,
        updateNextButton = R.id.updateNextButton,
        updateRadioGroup = R.id.updateRadioGroup,
        updateViewFlow = R.id.updateViewFlow;
}
