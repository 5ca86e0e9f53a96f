package flipboard.service

import com.flipboard.data.models.Magazine
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in user as the content server describes it: own magazines, the ones contributed to,
 * the ones flipped into lately and the sections followed.
 */
@Serializable
class User(
    @SerialName("userId") val uid: String,
    val name: String = "",
    val avatarUrl: String? = null,
    var magazines: List<Magazine> = emptyList(),
    var contributorMagazines: List<Magazine> = emptyList(),
    var recentMagazineIds: List<String> = emptyList(),
    var following: List<String> = emptyList(),
)
