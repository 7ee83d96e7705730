#version 150
uniform mat4 projectionMatrix, viewMatrix, worldMatrix;
uniform mat3 normalMatrix, worldNormalMatrix;
in vec3 in_Position;
in vec3 in_Normal;
in vec2 in_TexCoords;
out vec3 viewPosition;
out vec3 viewNormal;
out vec2 texCoords;

void main() {
	vec4 p = viewMatrix * worldMatrix * vec4(in_Position, 1.0);
	viewPosition = p.xyz;
	viewNormal = normalMatrix * (worldNormalMatrix * in_Normal);
	texCoords = in_TexCoords;
	gl_Position = projectionMatrix * p;
}
