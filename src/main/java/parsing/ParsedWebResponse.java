package parsing;

import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

/**
 * What CallUtils.requestWebResponse hands back for one service request: the HTTP answer.
 */
public final class ParsedWebResponse
{
    public final WSWebResponse response;

    public ParsedWebResponse(WSWebResponse response)
    {
        this.response = response;
    }
}
