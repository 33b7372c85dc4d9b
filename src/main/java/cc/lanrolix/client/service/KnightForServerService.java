/*
 * Declares a second service that adds nothing to KnightBaseService.
 */
package cc.lanrolix.client.service;

import com.github.melvono.KnightBaseService;

public class KnightForServerService extends KnightBaseService {
}
