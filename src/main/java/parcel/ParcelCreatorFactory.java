package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.cis.description.CisDescription;
import mnp.MNPDescription;

/**
 * Parcel creators of the lookup answers. Kind 20 reads a CisDescription and kind 22 an
 * MNPDescription, each in the order its writeToParcel writes.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {

    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (kind) {
            case 20: {
                CisDescription cisDescription = new CisDescription();
                cisDescription.captchaRequest = in.readByte() != 0;
                cisDescription.needRerequest = in.readByte() != 0;
                cisDescription.dataValid = in.readByte() != 0;
                cisDescription.isEmpty = in.readByte() != 0;
                cisDescription.protocolVersion = in.readString();
                cisDescription.isV2Protocol = in.readByte() != 0;
                cisDescription.inetAvailable = in.readByte() != 0;
                cisDescription.diDisplayName = in.readString();
                cisDescription.diCompany = in.readString();
                cisDescription.resultRating = in.readInt();
                cisDescription.diPositiveCount = in.readInt();
                cisDescription.diNeutralCount = in.readInt();
                cisDescription.diNegativeCount = in.readInt();
                cisDescription.diPhoneNumber = in.readString();
                cisDescription.diPhoneLabel = in.readString();
                cisDescription.diNotes = in.readString();
                cisDescription.diNickname = in.readString();
                cisDescription.diGeoInfo = in.readString();
                cisDescription.diUserData1 = in.readString();
                cisDescription.diUserData2 = in.readString();
                cisDescription.diUserData3 = in.readString();
                cisDescription.diUserData4 = in.readString();
                cisDescription.diUserData5 = in.readString();
                cisDescription.displayName = in.readString();
                cisDescription.company = in.readString();
                cisDescription.rating = in.readString();
                cisDescription.positiveCount = in.readString();
                cisDescription.neutralCount = in.readString();
                cisDescription.negativeCount = in.readString();
                cisDescription.phoneNumber = in.readString();
                cisDescription.phoneLabel = in.readString();
                cisDescription.notes = in.readString();
                cisDescription.nickname = in.readString();
                cisDescription.geoInfo = in.readString();
                cisDescription.userData1 = in.readString();
                cisDescription.userData2 = in.readString();
                cisDescription.userData3 = in.readString();
                cisDescription.userData4 = in.readString();
                cisDescription.userData5 = in.readString();
                cisDescription.number = in.readString();
                cisDescription.numberE164 = in.readString();
                cisDescription.callId = in.readString();
                cisDescription.tag = in.readString();
                cisDescription.requester = in.readString();
                cisDescription.intentCount = in.readInt();
                cisDescription.intentProcessed = in.readInt();
                cisDescription.hasMultipleIntents = in.readByte() != 0;
                cisDescription.requestTime = in.readLong();
                cisDescription.requestDuration = in.readLong();
                cisDescription.responseCashed = in.readByte() != 0;
                return cisDescription;
            }
            default: {
                MNPDescription mnpDescription = new MNPDescription();
                mnpDescription.dataValid = in.readByte() != 0;
                mnpDescription.noData = in.readByte() != 0;
                mnpDescription.hasMovedToOperator = in.readByte() != 0;
                mnpDescription.tag = in.readString();
                mnpDescription.protocolVersion = in.readString();
                mnpDescription.isV3Protocol = in.readByte() != 0;
                mnpDescription.operator = in.readString();
                mnpDescription.region = in.readString();
                mnpDescription.movedToOperator = in.readString();
                mnpDescription.operatorTag = in.readString();
                mnpDescription.regionTag = in.readString();
                mnpDescription.movedToOperatorTag = in.readString();
                mnpDescription.number = in.readString();
                mnpDescription.callId = in.readString();
                mnpDescription.intentCount = in.readInt();
                mnpDescription.intentProcessed = in.readInt();
                mnpDescription.hasMultipleIntents = in.readByte() != 0;
                mnpDescription.internetAvailable = in.readByte() != 0;
                mnpDescription.requestTime = in.readLong();
                mnpDescription.requestDuration = in.readLong();
                mnpDescription.responseCached = in.readByte() != 0;
                return mnpDescription;
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return (kind == 20 ? new CisDescription[size] : new MNPDescription[size]);
    }
}
