/*
 * The BaseController kind that ControllerHost holds as its controller; it adds no members.
 */
package app.fields.switches

interface SubController : BaseController
